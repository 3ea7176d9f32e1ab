/*
 * Lays photos out for a list view in rows whose widths vary by aspect ratio. addPhotos queues
 * incoming photos in pendingPhotos, and fillRows drains that queue into rows, closing a row once
 * adding the next photo would bring its summed aspect ratios to 3.2 or more. Each list item is one
 * whole row; getView fills an IrregularSizedGridRowView with that row's photos and asks the
 * subclass's loadBitmap for their images.
 */
package ymst.android.sylalix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.sylalix.social.api.Photo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.view.IrregularSizedGridRowView;

/**
 * The adapter for a photo grid whose rows hold photos of irregular widths.
 */
public abstract class PhotoGridAdapter extends BaseAdapter {

    /**
     * One entry per list item, each a row of photos; fillRows appends to it and may take the last
     * photo out of its final row.
     */
    private List<List<Photo>> rows = new ArrayList<List<Photo>>();
    /**
     * Staging queue; fillRows empties it completely, so it is empty between calls to addPhotos.
     */
    private LinkedBlockingQueue<Photo> pendingPhotos = new LinkedBlockingQueue<Photo>();
    private LayoutInflater inflater;
    protected Activity activity;

    public PhotoGridAdapter(final Activity activity) {
        if (activity != null) {
            this.activity = activity;
            inflater = this.activity.getLayoutInflater();
        }
    }

    /**
     * A row's weight is the sum of its aspect ratios; a null list weighs 0.
     */
    private double sumWeights(List<Photo> photos) {
        double sum = 0;
        if (photos != null) {
            for (Photo photo : photos) {
                sum += photo.getAspectRatio();
            }
        }
        return sum;
    }

    private void fillRows(LinkedBlockingQueue<Photo> source, List<List<Photo>> destination) {
        if (source == null || destination == null)
            return;
        // sum of aspect ratios at which a row counts as full
        float minX = 3.2f;
        List<Photo> next_photos = new ArrayList<Photo>();
        double sum = 0;
        // Before new photos are placed, a full last row with more than one photo gives up its last
        // photo to start the next row, so the new photos are joined to it; that moved photo is not
        // counted in sum.
        if (destination.size() > 0 && !source.isEmpty()) {
            List<Photo> last_photos = destination.get(destination.size() - 1);
            if (sumWeights(last_photos) >= minX && last_photos.size() > 1)
                next_photos.add(0, last_photos.remove(last_photos.size() - 1));
        }
        while (!source.isEmpty()) {
            Photo photo = source.peek();
            // Close the current row when this photo would bring it to minX or beyond; the photo
            // stays queued and starts the next row. An empty row always takes the peeked photo.
            // Example: ratios 1.5, 1.5, 1.0, 1.5 into an empty grid: 3.0 stays under 3.2, 1.0
            // would make 4.0, so [1.5, 1.5] closes, and 1.0 plus the last 1.5 form [1.0, 1.5].
            if (photo.getAspectRatio() + sum >= minX && next_photos.size() > 0) {
                destination.add(next_photos);
                next_photos = new ArrayList<Photo>();
                sum = 0;
            } else {
                sum += photo.getAspectRatio();
                next_photos.add(source.poll());
                if (source.isEmpty()) {
                    // A lone last photo does not become its own row: it takes the last photo of a
                    // full multi-photo last row as a partner, or else joins that last row.
                    // Example: last row [1.0] and one new photo 1.5 give the last row [1.0, 1.5].
                    if (next_photos.size() == 1 && destination.size() > 0) {
                        List<Photo> last_photos = destination.get(destination.size() - 1);
                        if (sumWeights(last_photos) >= minX && last_photos.size() > 1) {
                            next_photos.add(0, last_photos.remove(last_photos.size() - 1));
                            destination.add(next_photos);
                        } else
                            last_photos.addAll(next_photos);
                    } else
                        destination.add(next_photos);
                } else if (source.size() == 1) {
                    next_photos.add(source.poll());
                    destination.add(next_photos);
                }
            }
        }
    }

    /**
     * Subclasses supply a photo's bitmap; a null return leaves the image empty and untagged so a
     * later getView tries again.
     */
    public abstract Bitmap loadBitmap(Photo photo);

    /**
     * Only rows needs clearing, because fillRows always leaves pendingPhotos empty.
     */
    public void clear() {
        if (rows != null)
            rows.clear();
    }

    public void addPhotos(Collection<Photo> photos) {
        pendingPhotos.addAll(photos);
        fillRows(pendingPhotos, rows);
    }

    @Override
    public int getCount() {
        return rows == null ? 0 : rows.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are whole rows (List<Photo>), not single photos; out-of-range positions give null.
        return position < 0 || rows == null || position >= rows.size() ? null
                : rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            // TODO: maybe we can use ViewHolder pattern if it is a big deal.
            view = inflater.inflate(R.layout.social_irregular_sized_grid_row_item, null);
        }
        final List<Photo> photos = rows.get(position);
        if (photos == null) {
            AppLog.logWarning("Photo is null");
            return null;
        }
        IrregularSizedGridRowView row_view = (IrregularSizedGridRowView) view
                .findViewById(R.id.social_irregular_grid_view_row);
        row_view.removeAllViews();
        if (photos != null)
            row_view.addPhotos(photos.toArray(new Photo[photos.size()]));
        int count = row_view.getChildCount();
        for (int i = 0; i < count; ++i) {
            View image_row = row_view.getChildAt(i);
            ImageView image_view = (ImageView) image_row
                    .findViewById(R.id.social_irregular_sized_grid_single_image);
            Photo photo = (Photo) image_row.getTag();
            String tag = (String) image_view.getTag();
            // Each child's tag holds its Photo, and the ImageView's tag holds the id of the photo
            // whose bitmap it shows; loadBitmap is called only when that id is missing or differs.
            if (tag == null || !tag.equals(photo.getId())) {
                final Bitmap bitmap = loadBitmap(photo);
                if (bitmap == null) {
                    image_view.setImageBitmap(null);
                    image_view.setTag(null);
                }
                else {
                    image_view.setImageBitmap(bitmap);
                    image_view.setTag(photo.getId());
                }
            }
        }
        return view;
    }

}
