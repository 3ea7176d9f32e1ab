/*
 * Shows progressDialog while users load and dismisses it on cancel or failure, with a toast on
 * failure. On success it sends message 100 to the activity's handler, so PublishFlowHandler loads
 * the current user and its accounts.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.api.MeRequest;
import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.ToastUtils;

class UsersLoadCallback extends ResponseCallback {

    final SocialCreateAccountActivity activity;

    UsersLoadCallback(SocialCreateAccountActivity activity) {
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
        onUsersLoaded((MeRequest) response);
    }

    /**
     * The loaded MeRequest is not read here, because the handler fetches the current user
     * statically. The dialog stays open for that next step.
     */
    public void onUsersLoaded(MeRequest users) {
        activity.handler.sendEmptyMessage(100);
    }
}
