/*
 * Callback for a step whose success reloads the user profile. progressDialog is shown in onPrepare
 * and dismissed on cancel, on failure (which also toasts the localized error) and on success. On
 * success the dismissal comes before loadUserProfile is called, so that load starts with the
 * dialog closed.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.ToastUtils;

class StepCompleteCallback extends ResponseCallback {

    final SocialCreateAccountActivity activity;

    StepCompleteCallback(SocialCreateAccountActivity activity) {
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
        onStepComplete((Void) response);
    }

    public void onStepComplete(Void step) {
        DialogUtils.dismissDialogSafely(activity.progressDialog);
        activity.loadUserProfile();
    }

}
