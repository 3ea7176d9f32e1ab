/*
 * Receives the result of an avatar request for SocialAccountActivity. On success the returned File
 * is decoded to a Bitmap and shown in the activity's avatar view. On failure the exception's
 * localized message is shown as a long toast. onPrepare and onCancelled only flush the log.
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

class AvatarLoadCallback extends ResponseCallback {

    final SocialAccountActivity activity;

    AvatarLoadCallback(final SocialAccountActivity activity) {
        this.activity = activity;
    }

    public void showAvatar(final File avatarFile) {
        AppLog.flush();

        // A null file leaves the avatar view as it was.
        if (avatarFile != null) {
            final Bitmap bitmap = BitmapUtils.decodeFile(avatarFile);
            this.activity.avatarView.setImageBitmap(bitmap);
        }
    }

    @Override
    public void onPrepare() {
        AppLog.flush();
    }

    @Override
    public void onSuccess(final Object result) {
        // The result is cast to File, so a result of any other type throws ClassCastException
        // here.
        this.showAvatar((File) result);
    }

    @Override
    public void onFailure(final ApiException exception) {
        ToastUtils.showToast(this.activity.getApplicationContext(), exception.getLocalizedMessage(), Toast.LENGTH_LONG);
    }

    @Override
    public void onCancelled() {
        AppLog.flush();
    }

}
