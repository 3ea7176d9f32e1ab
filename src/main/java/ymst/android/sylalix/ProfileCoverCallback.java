/*
 * Callback whose loaded File becomes the small avatar. The file is stored on the activity,
 * decoded, cropped to a circle with size argument 200 and shown in the avatar view, and then the
 * avatar is marked zoomable. The log is flushed on prepare, cancel and load, and failures show a
 * long toast.
 */
package ymst.android.sylalix;

import android.graphics.Bitmap;
import android.widget.Toast;

import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import java.io.File;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.BitmapUtils;
import ymst.android.sylalix.util.ToastUtils;

class ProfileCoverCallback extends ResponseCallback {
    
    final SocialProfileActivity activity;

    ProfileCoverCallback ( SocialProfileActivity activity ) {
        this.activity = activity;
    }

    public void onCoverLoaded ( final File imageFile ){
        AppLog.flush();
        if ( imageFile == null ) return;
        activity.avatarFile = imageFile;
        final Bitmap bitmap = BitmapUtils.decodeFile( imageFile );
        final Bitmap circled= BitmapUtils.cropToCircle( bitmap, 200 );
        activity.avatarImage.setImageBitmap( circled );
        // The zoomable flag is set only after a non-null file has been shown, so a null response
        // or a failure leaves it unchanged.
        activity.avatarZoomable = true;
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
        onCoverLoaded( (File) response );
    }
}
