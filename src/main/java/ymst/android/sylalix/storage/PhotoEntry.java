/*
 * Carries one gallery item: its capture time, thumbnail and image URIs, duration and title, all
 * set once in the constructor. It also holds list state that changes later, namely position, the
 * bound View and a selection flag.
 */
package ymst.android.sylalix.storage;

import android.net.Uri;
import android.view.View;

public class PhotoEntry {

    private long dateTaken;
    private int position;
    private Uri thumbUri;
    private Uri imageUri;
    private View view;
    private long duration;
    private boolean selected;
    private String title;

    /**
     * Each entry starts unselected. position stays 0 and view stays null until setPosition and
     * setView are called.
     */
    public PhotoEntry(long dateTaken, Uri thumbUri, Uri imageUri, long duration, String title) {
        this.dateTaken = dateTaken;
        this.thumbUri = thumbUri;
        this.imageUri = imageUri;
        this.duration = duration;
        this.selected = false;
        this.title = title;
    }

    public long getDateTaken() {
        return dateTaken;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Keeps a strong reference to the View, so an entry that outlives its list also keeps that
     * View reachable.
     */
    public void setView(View view) {
        this.view = view;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public Uri getImageUri() {
        return imageUri;
    }

    public View getView() {
        return this.view;
    }

    public int getPosition() {
        return position;
    }

    public boolean isSelected() {
        return selected;
    }

    public String getTitle() {
        return title;
    }

}
