/*
 * Drives the sign-in dialog around an email-and-password login request. onPrepare shows the
 * dialog's progress dialog and every outcome dismisses it. Success sets RESULT_OK and calls signIn
 * on the activity, while failure picks a toast based on the error.
 */
package ymst.android.sylalix;

import android.app.Activity;
import android.widget.Toast;

import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.ToastUtils;

/**
 * Callback for sign in attempts with email address and password.
 *
 */
class SignInDialogCallback extends ResponseCallback {

    final SignInButtonListener parent;

    SignInDialogCallback(final SignInButtonListener signInButtonListener) {
        parent = signInButtonListener;
    }

    public void handleSuccess(Void none) {
        // Dismiss progress dialog, setting OK result.
        DialogUtils.dismissDialogSafely(parent.activity.progressDialog);
        // Setting the result first means it is already in place if signIn finishes the activity.
        parent.activity.setResult(Activity.RESULT_OK);
        parent.activity.signIn();
    }

    @Override
    public void onCancelled() {
        DialogUtils.dismissDialogSafely(parent.activity.progressDialog);
    }

    @Override
    public void onFailure(ApiException error) {
        DialogUtils.dismissDialogSafely(parent.activity.progressDialog);
        switch (error.getErrorType()) {
        case HTTP_ERROR_RESPONSE:
            // An HTTP error below 500, such as 401, shows the fixed failed-to-sign-in message. A
            // status of 500 or above, such as 503, falls through and shows the error's own
            // localized message, as every other error type does.
            if (error.getStatusCode() < 500) {
                ToastUtils.showToast(parent.activity.getApplicationContext(), R.string.social_signin_dialog_failed_to_signin, Toast.LENGTH_LONG);
                break;
            }
            // else fallthrough
        default:
            // Default error handler.
            ToastUtils.showToast(parent.activity.getApplicationContext(), error.getLocalizedMessage(), Toast.LENGTH_LONG);
            break;
        }
    }

    @Override
    public void onPrepare() {
        DialogUtils.showDialogSafely(parent.activity.progressDialog);
    }

    @Override
    public void onSuccess(Object result) {
        handleSuccess((Void) result);
    }

}
