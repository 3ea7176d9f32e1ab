/*
 * Callback for the large avatar download: the response is cast to File, decoded with the fallback
 * decoder and set on the activity's large avatar view. Prepare, cancel and load each flush the app
 * log first, and a failure shows its message as a long toast.
 */
package ymst.android.sylalix;

import android.graphics.Bitmap;
import android.widget.Toast;

import java.io.File;

import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.BitmapUtils;
import ymst.android.sylalix.util.ToastUtils;

class ProfileAvatarCallback extends ResponseCallback {

    final SocialProfileActivity activity;

    ProfileAvatarCallback ( SocialProfileActivity activity ) {
        this.activity = activity;
    }

    public void onAvatarLoaded ( final File imageFile ){
        AppLog.flush();
        // A null file leaves the current image unchanged.
        if ( imageFile == null ) return;
        Bitmap a = BitmapUtils.decodeFileWithFallback( imageFile );
        activity.largeAvatarImage.setImageBitmap( a );
    }

    @Override
    public void onCancelled() {
        AppLog.flush();
    }

    @Override
    public void onFailure( ApiException e ) {
        ToastUtils.showToast( activity.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG );
    }

    @Override
    public void onPrepare() {
        AppLog.flush();
    }

    @Override
    public void onSuccess( Object response ) {
        onAvatarLoaded( (File) response );
    }
}
