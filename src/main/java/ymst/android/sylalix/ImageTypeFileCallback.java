/*
 * Routes a chosen image file to the upload that matches the iconType fixed at construction.
 * progressDialog is shown in onPrepare. On success with a supported type it stays open for the
 * upload the activity starts. Cancel, failure, a null file or an unhandled type all dismiss it,
 * and failure also shows the localized error.
 */
package ymst.android.sylalix;

import android.net.Uri;
import android.widget.Toast;

import com.sylalix.social.api.UploadFileType;
import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import java.io.File;

import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.ToastUtils;

class ImageTypeFileCallback extends ResponseCallback {

    final SocialCreateAccountActivity activity;

    /**
     * Only SYLALIX_PROFILE_ICON and SYLALIX_COVER_PICTURE start an upload; any other value falls
     * to the default branch.
     */
    final UploadFileType iconType;

    ImageTypeFileCallback(SocialCreateAccountActivity activity, UploadFileType iconType) {
        this.activity = activity;
        this.iconType = iconType;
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
        onFileSelected((File) response);
    }

    public void onFileSelected(File file) {
        // With no file, no upload starts, so the dialog shown in onPrepare is dismissed here.
        if (null == file) {
            DialogUtils.dismissDialogSafely(activity.progressDialog);
            return;
        }
        // Example: with iconType SYLALIX_COVER_PICTURE, the file goes to uploadCoverPicture as a
        // file Uri and the dialog stays open for that upload.
        switch (iconType) {
        case SYLALIX_PROFILE_ICON:
            activity.uploadProfileIcon(Uri.fromFile(file));
            break;
        case SYLALIX_COVER_PICTURE:
            activity.uploadCoverPicture(Uri.fromFile(file));
            break;
        default:
            DialogUtils.dismissDialogSafely(activity.progressDialog);
            break;
        }
    }

}
