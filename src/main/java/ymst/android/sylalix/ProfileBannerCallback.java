/*
 * Callback for the cover banner download: the returned File is decoded, shown as the cover photo,
 * and then the activity is asked to update the cover blur. Failures show a long toast, and prepare
 * and cancel do nothing.
 */
package ymst.android.sylalix;

import android.graphics.Bitmap;
import android.widget.Toast;

import java.io.File;

import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.BitmapUtils;
import ymst.android.sylalix.util.ToastUtils;

class ProfileBannerCallback extends ResponseCallback {
    
    final SocialProfileActivity activity;

    ProfileBannerCallback ( SocialProfileActivity activity ) {
        this.activity = activity;
    }

    public void onBannerLoaded ( final File imageFile ){
        // A null file returns before decoding, so neither the cover nor its blur changes.
        if ( imageFile == null ) return;
        final Bitmap bitmap = BitmapUtils.decodeFileWithFallback( imageFile );
        activity.coverPhoto.setImageBitmap( bitmap );
        activity.updateCoverBlur();
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onFailure( ApiException e ) {
        ToastUtils.showToast( activity.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG );
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onSuccess( Object response ) {
        onBannerLoaded( (File) response );
    }
}
