/*
 * Finishes the profile-save step. progressDialog is shown in onPrepare and dismissed on cancel,
 * failure or success, and failure also toasts the localized error.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.ToastUtils;

class ProfileSaveCallback extends ResponseCallback {

    final SocialCreateAccountActivity activity;

    ProfileSaveCallback(SocialCreateAccountActivity activity) {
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
        onProfileSaved((Void) response);
    }

    /**
     * The dialog is closed first. Then any Facebook session the activity holds is logged out
     * before loadAccountInfo is called, and when there is no session the logout is skipped.
     */
    public void onProfileSaved(Void response) {
        DialogUtils.dismissDialogSafely(activity.progressDialog);
        // clear session
        if (null != activity.facebookSession) {
            activity.facebookSession.logout();
        }
        activity.loadAccountInfo();
    }

}
