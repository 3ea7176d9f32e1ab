/*
 * Handles the reply to an account-creation request made for SocialCreateAccountActivity, using the
 * activity's shared progressDialog. The dialog is shown in onPrepare and dismissed on cancel or
 * failure, and failure also shows the localized error as a long toast. On success the dialog is
 * left open, the log is flushed and the activity's username check runs.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.ToastUtils;

class AccountCreatedCallback extends ResponseCallback {

    final SocialCreateAccountActivity activity;

    AccountCreatedCallback(SocialCreateAccountActivity activity) {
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
        onAccountCreated((Void) response);
    }

    public void onAccountCreated(Void response) {
        AppLog.flush();
        // The access token is the one the activity already holds, so it must be set before this
        // request is sent.
        activity.checkUsername(activity.facebookAccessToken);
    }

}
