/*
 * Callback for the server sign-in request that follows a Twitter login on the device. onPrepare
 * shows nothing, but every outcome hides the loading view. On success the supplied action runs
 * through the status view's spinner. On cancel or failure the device's Twitter login is undone and
 * the Twitter display is refreshed.
 */
package ymst.android.sylalix;

import android.view.View;
import android.widget.Toast;

import com.sylalix.social.api.Accounts;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.ToastUtils;

class SignInCallback extends ResponseCallback {
    final Config config;
    final SignInStatusView settingState;
    final Runnable action;

    SignInCallback(Config config, SignInStatusView settingState, Runnable action) {
        this.config = config;
        this.settingState = settingState;
        this.action = action;
    }

    @Override
    public void onCancelled() {
        config.loadingView.setVisibility(View.GONE);
        // Logout comes before the refresh, so the refresh reads the signed-out state.
        config.twitterHelper.logout();
        config.refreshTwitterState();
    }

    @Override
    public void onPrepare() {
    }

    public void handleSuccess(Accounts result) {
        AppLog.flush();
        config.loadingView.setVisibility(View.GONE);
        // The action runs only after the server accepts the sign-in.
        settingState.runWithSpinner(action);
    }

    @Override
    public void onSuccess(Object o) {
        handleSuccess((Accounts) o);
    }

    @Override
    public void onFailure(ApiException e) {
        // The error is logged and the Twitter session is undone before the localized message is
        // shown.
        AppLog.logError(e);
        config.loadingView.setVisibility(View.GONE);
        config.twitterHelper.logout();
        config.refreshTwitterState();
        ToastUtils.showToast(config.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG);
    }

}
