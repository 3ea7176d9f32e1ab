/*
 * Handles one thumbnail download for a grid item. Every outcome clears the item's loading flag.
 * Only a file that decodes is cached under the photo's id, and only then is a redraw posted to the
 * screen's handler.
 */
package ymst.android.sylalix;

import android.graphics.Bitmap;

import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import java.io.File;

import ymst.android.sylalix.util.AppLog;

/**
 * Takes a downloaded thumbnail of SocialLikeListingActivity's grid into its cache and redraws the
 * grid.
 */
class PhotoCallback extends ResponseCallback<File> {
    final SocialLikeListingActivity activity;
    final PhotoItem item;

    PhotoCallback(SocialLikeListingActivity activity, PhotoItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onSuccess(File file) {
        // Cleared first, so a file that fails to decode lets the cell ask again the next time it
        // is drawn.
        item.loading = false;
        final Bitmap bitmap = activity.decodeImageFile(file);
        if (bitmap != null) {
            activity.bitmapCache.put(item.image.getId(), bitmap);
            // Posted to the handler rather than run here, so the adapter is notified on the
            // handler's thread.
            activity.handler.post(activity.refreshRunnable);
        }
    }

    @Override
    public void onFailure(ApiException exception) {
        item.loading = false;
        AppLog.logError(exception);
    }

    @Override
    public void onCancelled() {
        // A cancelled download can likewise be asked for again.
        item.loading = false;
    }
}
