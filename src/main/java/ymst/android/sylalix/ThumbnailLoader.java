/*
 * Photo grid adapter that finds each thumbnail bitmap in three steps: the activity's bitmapCache,
 * then the KEEP240 file on local storage, then a download. fetchThumbnail starts a download only
 * when the photo id is not already registered in downloadTasks. ThumbnailLoadCallback fills the
 * cache and unregisters the id when that download ends.
 */
package ymst.android.sylalix;

import android.app.Activity;
import android.graphics.Bitmap;

import com.sylalix.social.api.ImageSize2;
import com.sylalix.social.api.Photo;
import java.io.File;
import ymst.android.sylalix.util.BitmapUtils;

class ThumbnailLoader extends PhotoGridAdapter
{
    final SocialDiscoverActivity activity2;
    
    public ThumbnailLoader(SocialDiscoverActivity activity, final Activity activity1)
    {
        super(activity1);
        this.activity2 = activity;
    }
    
    /**
     * Registering the returned task under the photo id keeps repeated requests for the same photo
     * from starting duplicate downloads; the callback is built before the check but is only used
     * when a download starts.
     */
    final void fetchThumbnail(final Photo p)
    {
        final ThumbnailLoadCallback callback = new ThumbnailLoadCallback(this, p);
        if(!this.activity2.downloadTasks.isRegistered(p.getId()))
        {
            this.activity2.downloadTasks.register(p.downloadImage(this.activity2, ImageSize2.KEEP240, callback), p.getId());
        }
    }
    @Override
    public Bitmap loadBitmap(final Photo info)
    {
        if(info == null)
        {
            return null;
        }
        // メモリーキャッシュ
        final String key = info.getId();
        Bitmap bmp = (Bitmap) this.activity2.bitmapCache.get(key);
        if(bmp == null)
        {
            // ローカルストレージ
            final File file = info.getImageFile(this.activity, ImageSize2.KEEP240);
            if(file != null && file.exists())
            {
                bmp = BitmapUtils.decodeFile(file);
                if(bmp != null)
                {
                    this.activity2.bitmapCache.put(key, bmp);
                }
                else
                {
                    // unexpected
                    file.delete();
                    fetchThumbnail(info);
                }
            }
            else
            {
                fetchThumbnail(info);
            }
        }
    
        // A null return means no bitmap is available yet; a download that succeeds later puts it
        // in bitmapCache, where the next call finds it.
        return bmp;
    }
}
