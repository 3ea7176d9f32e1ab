/*
 * Stores the registration key of an uploaded profile icon on the activity. tempFile is the file
 * that was handed to the upload, and it is used to look up its key in the returned UploadBatch.
 * deleteTemp decides whether that file is removed afterwards. progressDialog shows in onPrepare
 * and is dismissed on cancel, on failure and after success.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.api.UploadBatch;
import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import java.io.File;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.ToastUtils;

class ImageSaveCallback extends ResponseCallback {

    /**
     * When true, tempFile is deleted after the key is read; when false, the file is kept.
     */
    final boolean deleteTemp;

    final SocialCreateAccountActivity activity;

    final File tempFile;

    ImageSaveCallback(SocialCreateAccountActivity activity, File tempFile, boolean deleteTemp) {
        this.activity = activity;
        this.tempFile = tempFile;
        this.deleteTemp = deleteTemp;
    }

    @Override
    public void onCancelled() {
        DialogUtils.dismissDialogSafely(activity.progressDialog);
    }

    @Override
    public void onFailure(ApiException e) {
        DialogUtils.dismissDialogSafely(activity.progressDialog);
        // show toast
        ToastUtils.showToast(activity.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG);
    }

    @Override
    public void onPrepare() {
        DialogUtils.showDialogSafely(activity.progressDialog);
    }

    @Override
    public void onSuccess(Object response) {
        onImageProcessed((UploadBatch) response);
    }

    /**
     * A null batch leaves profileIconKey unchanged and keeps the file. The dialog is dismissed in
     * both branches.
     */
    public void onImageProcessed(UploadBatch batch) {
        if (null != batch) {
            activity.profileIconKey = batch.getRegisterKey(tempFile);
            AppLog.logDebug(activity.profileIconKey);
            if (deleteTemp) {
                tempFile.delete();
            }
        }
        DialogUtils.dismissDialogSafely(activity.progressDialog);
    }
}
