/*
 * Completes one thumbnail download that ThumbnailLoader.fetchThumbnail started for a single photo.
 * The downloaded file is decoded, and a non-null bitmap is stored in the activity's bitmapCache
 * under the photo id before the photo adapter is told to redraw. Cancel, success and failure each
 * unregister the id from downloadTasks, so a later fetch can start again. Failures also show a
 * long toast.
 */
package ymst.android.sylalix;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.sylalix.social.api.Photo;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;
import java.io.File;
import ymst.android.sylalix.util.BitmapUtils;
import ymst.android.sylalix.util.ToastUtils;

class ThumbnailLoadCallback extends ResponseCallback
{
    final ThumbnailLoader loader;
    final Photo item;
    ThumbnailLoadCallback(final ThumbnailLoader loader, final Photo info)
    {
        this.loader = loader;
        this.item = info;
    }
    @Override
    public void onPrepare()
    {
    }
    @Override
    public void onCancelled()
    {
        this.loader.activity2.downloadTasks.unregister(this.item.getId());
    }
    @Override
    public void onSuccess(Object result)
    {
        onThumbnailFile((File) result);
    }
    public void onThumbnailFile(File result)
    {
        final Bitmap bmp = BitmapUtils.decodeFileWithFallback(result);
        if(bmp != null)
        {
            this.loader.activity2.bitmapCache.put(this.item.getId(), bmp);
            this.loader.activity2.photoAdapter.notifyDataSetChanged();
        }
        
        // Unregistering after a failed decode too keeps this id from blocking later fetches.
        this.loader.activity2.downloadTasks.unregister(this.item.getId());
    }
    @Override
    public void onFailure(ApiException error)
    {
        this.loader.activity2.downloadTasks.unregister(this.item.getId());
        ToastUtils.showToast(this.loader.activity2.getApplicationContext(), error.getLocalizedMessage(), Toast.LENGTH_LONG);
    }
}
