/*
 * Drives the loading view of SocialServicesSettingsActivity around an accounts request: onPrepare
 * shows it, and success, failure and cancel each hide it. Success stores the returned Accounts and
 * refreshes the screen state. Failure and cancel both log out twitterSession, and failure also
 * logs the error and shows it as a long toast.
 */
package ymst.android.sylalix;

import android.view.View;
import android.widget.Toast;

import com.sylalix.social.api.Accounts;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.ToastUtils;

class AuthCallback extends ResponseCallback {
    final SocialServicesSettingsActivity activity;

    AuthCallback(SocialServicesSettingsActivity socialServicesSettingsActivity) {
        this.activity = socialServicesSettingsActivity;
    }

    public void handleResult(Accounts accounts) {
        AppLog.flush();
        // A null result keeps the previous service value, but refreshState still runs so the
        // screen reflects whatever was held before.
        if (accounts != null) {
            this.activity.service = accounts;
        }
        this.activity.refreshState();
        this.activity.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onPrepare() {
        this.activity.loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(Object obj) {
        handleResult((Accounts) obj);
    }

    @Override
    public void onCancelled() {
        this.activity.loadingView.setVisibility(View.GONE);
        // Cancel ends twitterSession the same way failure does, but shows no message.
        this.activity.twitterSession.logout();
    }

    @Override
    public void onFailure(ApiException apiException) {
        AppLog.logError(apiException);
        this.activity.loadingView.setVisibility(View.GONE);
        this.activity.twitterSession.logout();
        ToastUtils.showToast(this.activity.getApplicationContext(), apiException.getLocalizedMessage(), Toast.LENGTH_LONG);
    }
}
