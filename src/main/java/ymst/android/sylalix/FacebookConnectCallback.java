/*
 * Runs after the Facebook connection request and splits into two independent branches that each
 * report back to the activity's handler. The publish branch ends with message 104 and the
 * follow-friends branch with message 105, and PublishFlowHandler waits for both before it leaves
 * the screen. onPrepare shows no dialog. Cancel and failure dismiss progressDialog and send
 * neither message, and failure also toasts the error.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.api.Accounts;
import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.ToastUtils;

class FacebookConnectCallback extends ResponseCallback {

    final SocialCreateAccountActivity activity;

    FacebookConnectCallback(SocialCreateAccountActivity activity) {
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
        // do nothing
    }

    @Override
    public void onSuccess(Object response) {
        onFacebookConnected((Accounts) response);
    }

    /**
     * The toggles are read when the reply arrives, so their state at that moment picks the
     * branches. Example: with publish on and accounts non-null, connectAccount is called instead
     * of sending 104 here, while publish off sends 104 at once. With follow on and accounts
     * non-null, 101 starts paging friends; otherwise 105 is sent immediately.
     */
    public void onFacebookConnected(Accounts accounts) {
        // user timeline setting
        if (null != activity.currentUser) {
            // The preference is saved only when currentUser exists, and this update is not awaited
            // before the messages below are sent.
            activity.currentUser.setFacebookPublishActions(activity.publishActivityToggle.isChecked());
            activity.currentUser.update(activity.getApplicationContext(), activity.userPreferencesListener);
        }
        // user timeline
        if (activity.publishActivityToggle.isChecked()) {
            AppLog.logInfo("publish facebook activity ON");
            // connect account
            if (null != accounts) {
                activity.connectAccount(accounts, activity.facebookAccessToken);
            } else {
                activity.handler.sendEmptyMessage(104);
            }
        } else {
            activity.handler.sendEmptyMessage(104);
        }
        // facebook friend
        if (activity.followFriendsToggle.isChecked()) {
            AppLog.logInfo("follow facebook friends ON");
            // get user id then fetch friends and follow them
            if (null != accounts) {
                activity.handler.sendEmptyMessage(101);
            } else {
                activity.handler.sendEmptyMessage(105);
            }
        } else {
            activity.handler.sendEmptyMessage(105);
        }
    }
}
