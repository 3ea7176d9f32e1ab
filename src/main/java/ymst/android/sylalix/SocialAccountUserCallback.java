/*
 * Loads the signed-in user for SocialAccountActivity. Success, and a failure that carries a
 * MeRequest, store MeRequest.getCurrentUser() as myUser, refresh the user info, set canLoad and
 * load the follower preview. A cancel or a failure with no data only ends the refresh and sets
 * canLoad; that failure also shows its message as a toast.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.api.MeRequest;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.ToastUtils;

class SocialAccountUserCallback extends ResponseCallback {

    final SocialAccountActivity activity;

    SocialAccountUserCallback(final SocialAccountActivity activity) {
        this.activity = activity;
    }

    /**
     * The response only feeds the log, which shows "0" for null. The user comes from
     * MeRequest.getCurrentUser().
     */
    public void handleUserInfo(final MeRequest response) {
        AppLog.logInfo("# of user " + (response != null ? response.getUserCount() : "0"));
        this.activity.myUser = MeRequest.getCurrentUser();

        // myUser is set first, so updateUserInfo shows the user that was just read.
        this.activity.updateUserInfo();

        this.activity.canLoad = true;
        // canLoad is already true when the follower preview load begins.
        this.activity.loadFollowerPreview();
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onSuccess(final Object result) {
        this.handleUserInfo((MeRequest) result);
    }

    @Override
    public void onFailure(final ApiException exception) {
        // The refresh ends before the branch, so it ends whether or not data came with the
        // failure.
        this.activity.gridView.onRefreshComplete();

        AppLog.logInfo(exception.toString());
        // A failure carrying a result is handled like success. getData must hold a MeRequest, or
        // the cast throws.
        final MeRequest result = (MeRequest) exception.getData();
        if (result != null) {
            this.handleUserInfo(result);
        } else {
            this.activity.canLoad = true;
            ToastUtils.showToast(this.activity.getApplicationContext(), exception.getLocalizedMessage(), Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onCancelled() {
        this.activity.gridView.onRefreshComplete();

        this.activity.canLoad = true;
    }

    @Override
    public boolean needToReturnHttpResponseCachedOnConnectionError() {
        // Always true, so this request asks for a cached HTTP response when the connection fails.
        return true;
    }

}
