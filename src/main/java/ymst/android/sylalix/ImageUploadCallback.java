/*
 * Records the key the server assigns to an uploaded image in the activity field that matches
 * iconType, then deletes the local temp file. The tempFile that was uploaded is used to look up
 * its key in the UploadBatch. progressDialog is shown in onPrepare and dismissed on cancel, on
 * failure (with a toast) and after success.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.api.UploadBatch;
import com.sylalix.social.api.UploadFileType;
import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import java.io.File;

import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.ToastUtils;

class ImageUploadCallback extends ResponseCallback {

    final SocialCreateAccountActivity activity;

    final UploadFileType iconType;

    final File tempFile;

    ImageUploadCallback(SocialCreateAccountActivity activity, UploadFileType iconType, File tempFile) {
        this.activity = activity;
        this.iconType = iconType;
        this.tempFile = tempFile;
    }

    @Override
    public void onCancelled() {
        DialogUtils.dismissDialogSafely(activity.progressDialog);
    }

    @Override
    public void onFailure(ApiException e) {
        DialogUtils.dismissDialogSafely(activity.progressDialog);
        ToastUtils.showToast(activity.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG);
    }

    @Override
    public void onPrepare() {
        DialogUtils.showDialogSafely(activity.progressDialog);
    }

    @Override
    public void onSuccess(Object response) {
        onImageUploaded((UploadBatch) response);
    }

    /**
     * For a non-null batch the temp file is deleted whatever the type, even in the default case
     * where no key is stored. A null batch stores nothing and leaves the file in place.
     */
    public void onImageUploaded(UploadBatch batch) {
        if (null != batch) {
            switch (iconType) {
            case SYLALIX_PROFILE_ICON:
                // Profile icon keys go to profileIconKey and cover picture keys to
                // coverPictureKey, replacing any earlier key.
                activity.profileIconKey = batch.getRegisterKey(tempFile);
                break;
            case SYLALIX_COVER_PICTURE:
                activity.coverPictureKey = batch.getRegisterKey(tempFile);
                break;
            default:
                break;
            }
            tempFile.delete();
        }
        DialogUtils.dismissDialogSafely(activity.progressDialog);
    }
}
