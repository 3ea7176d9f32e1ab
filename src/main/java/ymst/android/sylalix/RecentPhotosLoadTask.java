/*
 * Runs the media store query off the UI thread and builds PhotoItems from its rows. onPostExecute
 * swaps the list into the screen, shows the empty view when nothing was found, and posts the
 * screen's refresh runnable.
 */
package ymst.android.sylalix;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.util.ArrayList;

import ymst.android.sylalix.model.PhotoItem;

/**
 * Reads the gallery's images, newest first, into the screen's photo list.
 */
class RecentPhotosLoadTask extends AsyncTask<Void, Void, ArrayList<PhotoItem>> {
    final RecentPhotosActivity activity;

    RecentPhotosLoadTask(RecentPhotosActivity activity) {
        this.activity = activity;
    }

    @Override
    protected ArrayList<PhotoItem> doInBackground(Void... params) {
        ArrayList<PhotoItem> photos = new ArrayList<PhotoItem>();
        // Column order matters: index 0 is the id, 1 the file path and 2 the taken time, as read
        // below.
        Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DATE_TAKEN }, null, null,
                MediaStore.Images.Media.DATE_TAKEN + " DESC");
        // A null cursor yields an empty list, which shows the empty view.
        if (c != null) {
            try {
                // A cancelled task stops between rows, and AsyncTask then calls onCancelled
                // instead of onPostExecute.
                while (c.moveToNext() && !isCancelled()) {
                    // Rows without a file path are skipped, so the list can be shorter than the
                    // row count.
                    if (c.getString(1) != null) {
                        long id = c.getLong(0);
                        photos.add(new PhotoItem(id,
                                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id),
                                Uri.fromFile(new File(c.getString(1))), c.getLong(2), null));
                    }
                }
            } finally {
                c.close();
            }
        }
        return photos;
    }

    @Override
    protected void onPostExecute(ArrayList<PhotoItem> photos) {
        // The list is replaced, not merged.
        activity.photoList = photos;
        activity.emptyView.setVisibility(photos.isEmpty() ? View.VISIBLE : View.GONE);
        // Posted rather than run here, so the grid redraws and restores its scroll after this
        // callback returns.
        activity.handler.post(activity.refreshRunnable);
    }
}
