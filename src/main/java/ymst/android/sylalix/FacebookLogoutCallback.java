/*
 * Callback for a server request that returns an Accounts result before the Facebook SDK is logged
 * out on the device. On success it hides the loading view and calls logoutFacebookSdk. On failure
 * it logs the error and shows the localized message, and the device's Facebook session stays as it
 * was.
 */
package ymst.android.sylalix;

import android.view.View;
import android.widget.Toast;

import com.sylalix.social.api.Accounts;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.ToastUtils;

class FacebookLogoutCallback extends ResponseCallback {
    final Config config;

    FacebookLogoutCallback(Config config) {
        this.config = config;
    }

    @Override
    public void onCancelled() {
        config.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onPrepare() {
        config.loadingView.setVisibility(View.VISIBLE);
    }

    public void handleSuccess(Accounts result) {
        config.loadingView.setVisibility(View.GONE);
        // The device logout happens only after the server request succeeds.
        config.logoutFacebookSdk();
    }

    @Override
    public void onSuccess(Object o) {
        handleSuccess((Accounts) o);
    }

    @Override
    public void onFailure(ApiException e) {
        AppLog.logError(e);
        config.loadingView.setVisibility(View.GONE);
        ToastUtils.showToast(config.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG);
    }

}
