/*
 * Receives a local image file and passes it on for upload. progressDialog is shown in onPrepare
 * and dismissed on cancel or failure, and the error is toasted on failure.
 */
package ymst.android.sylalix;

import android.net.Uri;
import android.widget.Toast;

import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import java.io.File;

import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.ToastUtils;

class ImageFileCallback extends ResponseCallback {

    final SocialCreateAccountActivity activity;

    ImageFileCallback(SocialCreateAccountActivity activity) {
        this.activity = activity;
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
        onImageFileReady((File) response);
    }

    /**
     * With a file, the dialog stays open because uploadImageFile takes over, called with true as
     * its second argument. With a null file nothing follows, so the dialog is closed here instead.
     */
    public void onImageFileReady(File file) {
        if (null != file) {
            activity.uploadImageFile(Uri.fromFile(file), true);
        } else {
            DialogUtils.dismissDialogSafely(activity.progressDialog);
        }
    }

}
