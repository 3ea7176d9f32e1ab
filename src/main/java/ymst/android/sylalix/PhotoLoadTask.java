/*
 * Fetches one page of the photo viewer off the UI thread. doInBackground looks the id up in the
 * media store and decodes it through the viewer's loadBitmap. onPostExecute stores the resulting
 * item, sets the page's image and, for the position being shown, its info.
 */
package ymst.android.sylalix;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.ImageView;

import java.io.File;

import ymst.android.sylalix.model.PhotoItem;

/**
 * Loads the gallery image with the given id into the viewer's page for the position. An id below
 * 0 (a position outside the list) empties that page.
 */
class PhotoLoadTask extends AsyncTask<Long, Void, Bitmap> {
    final PhotoViewerActivity activity;
    final int position;
    /**
     * Set in the background step and read in onPostExecute; it stays null when the id is negative
     * or no row is found.
     */
    private PhotoItem item;

    PhotoLoadTask(PhotoViewerActivity activity, int position) {
        this.activity = activity;
        this.position = position;
    }

    @Override
    protected Bitmap doInBackground(Long... ids) {
        final long id = ids[0];
        if (id < 0) {
            return null;
        }
        // The image's content URI; e.g. id 42 appends /42 to the external images URI.
        final Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
        Cursor c = activity.getContentResolver().query(uri,
                new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_TAKEN }, null, null, null);
        // A null cursor means the query returned nothing usable, and the page is then emptied.
        if (c == null) {
            return null;
        }
        try {
            // No row or no file path gives a null bitmap and a null item.
            if (!c.moveToFirst() || c.getString(0) == null) {
                return null;
            }
            item = new PhotoItem(id, uri, Uri.fromFile(new File(c.getString(0))), c.getLong(1), null);
        } finally {
            c.close();
        }
        // Decodes from the file path, not from the content URI.
        return activity.loadBitmap(item.getOriginalUri().getPath(), id);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        // Photos are kept by their position, pages by their distance from the opening photo's.
        activity.photoItems.set(activity.wrapIndex(position), item);
        // E.g. position 7 with pageOffset 5 fills page wrapIndex(2).
        ImageView imageView = (ImageView) activity.pageViews.get(activity.wrapIndex(position - activity.pageOffset))
                .findViewById(R.id.photo_viewer_item_image);
        // A null bitmap empties the page's image.
        imageView.setImageBitmap(bitmap);
        // Only the page being shown updates the info, and only when the lookup found a row.
        if (position == activity.currentPosition && item != null) {
            activity.showPageInfo(position, item.getTakenAt());
        }
    }
}
