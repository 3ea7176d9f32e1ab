/*
 * Keeps the first and last name sent with a profile update so they are at hand when the reply
 * arrives. progressDialog is shown in onPrepare and closed on cancel or failure, and failure also
 * toasts the error.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.ToastUtils;

class ProfileUpdateCallback extends ResponseCallback {

    /**
     * Captured at construction rather than read from the form on reply, so later edits do not
     * change what is logged.
     */
    final String firstName;

    final String lastName;

    final SocialCreateAccountActivity activity;

    ProfileUpdateCallback(SocialCreateAccountActivity activity, String firstName, String lastName) {
        this.activity = activity;
        this.firstName = firstName;
        this.lastName = lastName;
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
    public void onSuccess(Object result) {
        onAccountSaved((Void) result);
    }

    /**
     * On success only logGaEvent runs, with the stored names; the dialog is not dismissed in this
     * method.
     */
    public void onAccountSaved(Void response) {
        activity.logGaEvent(firstName, lastName);
    }

}
