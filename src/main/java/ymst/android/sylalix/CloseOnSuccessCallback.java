/*
 * Drives a progress dialog around a profile request and closes the sign-in dialog once it
 * succeeds. onPrepare shows the activity's shared progressDialog, and every outcome dismisses it.
 * Success also finishes the activity, failure shows the error's localized message as a long toast,
 * and cancellation only dismisses the dialog.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.api.MeRequest;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.ToastUtils;

/**
 * Closes activity on success.
 *
 */
class CloseOnSuccessCallback extends ResponseCallback {

    final SocialSignInDialogActivity activity;

    CloseOnSuccessCallback(final SocialSignInDialogActivity socialSignInDialogActivity) {
        activity = socialSignInDialogActivity;
    }

    public void handleResult(MeRequest profile) {
        DialogUtils.dismissDialogSafely(activity.progressDialog);
        activity.finish();
    }

    @Override
    public void onCancelled() {
        DialogUtils.dismissDialogSafely(activity.progressDialog);
    }

    @Override
    public void onFailure(ApiException error) {
        DialogUtils.dismissDialogSafely(activity.progressDialog);
        ToastUtils.showToast(activity.getApplicationContext(), error.getLocalizedMessage(), Toast.LENGTH_LONG);
    }

    @Override
    public void onPrepare() {
        DialogUtils.showDialogSafely(activity.progressDialog);
    }

    @Override
    public void onSuccess(Object result) {
        // The cast throws ClassCastException if the request delivers anything but a MeRequest; the
        // profile itself is never read.
        handleResult((MeRequest) result);
    }

}
