/*
 * Callback for one photo's image download in the selector. The activity turns the file into a
 * bitmap, which is cached under the photo's ID before the adapter is refreshed. Whether the load
 * succeeds, is cancelled or fails, the photo's ID is unregistered from the image loader.
 */
package ymst.android.sylalix;

import android.graphics.Bitmap;
import android.widget.Toast;

import java.io.File;

import com.sylalix.social.api.Photo;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.ToastUtils;

class SelectorPhotoLoadCallback extends ResponseCallback {
    
    final SocialProfileBoardPhotoSelectorActivity activity;
    final Photo photo;

    SelectorPhotoLoadCallback ( final SocialProfileBoardPhotoSelectorActivity a, Photo p ) {
        activity = a;
        photo = p;
    }

    public void onPhotoFileLoaded ( final File file ){
        Bitmap bitmap = activity.loadBitmap( file );
        // A null bitmap skips caching and the refresh, but the ID is still unregistered.
        if ( bitmap != null ){
            activity.imageCache.put( photo.getId(), bitmap );
            activity.photoAdapter.notifyDataSetChanged();
        }
        activity.imageLoader.unregister( photo.getId() );
    }

    @Override
    public void onCancelled() {
        activity.imageLoader.unregister( photo.getId() );
    }

    @Override
    public void onFailure( ApiException e ) {
        activity.imageLoader.unregister( photo.getId() );
        ToastUtils.showToast( activity.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG );
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onSuccess( Object response ) {
        onPhotoFileLoaded( (File) response );
    }
}
