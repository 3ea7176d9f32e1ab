/*
 * Drives the screen while a request to unlink Twitter runs: onPrepare shows config's loading view,
 * and each outcome then hides it and has config redraw its Twitter state. Success also logs
 * Twitter out on the device; failure instead logs the error and shows its localized message as a
 * long toast.
 */
package ymst.android.sylalix;

import android.view.View;
import android.widget.Toast;

import com.sylalix.social.api.Accounts;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.ToastUtils;

/**
 * Every outcome except onPrepare hides the loading view.
 */
class TwitterUnlinkCallback extends ResponseCallback {
    /**
     * The owning screen; every effect of this callback goes through its loading view, Twitter
     * helper and refresh.
     */
    final Config config;

    TwitterUnlinkCallback(Config config) {
        this.config = config;
    }

    @Override
    public void onCancelled() {
        config.loadingView.setVisibility(View.GONE);
        config.refreshTwitterState();
    }

    @Override
    public void onPrepare() {
        config.loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Twitter is logged out locally before the refresh, so the view shows it signed out.
     */
    public void handleSuccess(Accounts result) {
        config.loadingView.setVisibility(View.GONE);
        config.twitterHelper.logout();
        config.refreshTwitterState();
    }

    @Override
    public void onSuccess(Object o) {
        // The result is only cast, never read; a result of another type throws ClassCastException
        // here.
        handleSuccess((Accounts) o);
    }

    @Override
    public void onFailure(ApiException e) {
        AppLog.logError(e);
        config.loadingView.setVisibility(View.GONE);
        ToastUtils.showToast(config.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG);
        config.refreshTwitterState();
    }

}
