package ymst.android.sylalix;

import android.view.View;
import android.widget.Toast;

import com.sylalix.social.api.Accounts;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.ToastUtils;

/**
 * Cancel and failure both log the sharer out locally. Success keeps it and refreshes the Facebook
 * state.
 */
class FacebookLinkCallback extends ResponseCallback {
    final Config config;

    FacebookLinkCallback(Config config) {
        this.config = config;
    }

    @Override
    public void onCancelled() {
        config.loadingView.setVisibility(View.GONE);
        config.sharer.logout();
    }

    @Override
    public void onPrepare() {
        config.loadingView.setVisibility(View.VISIBLE);
    }

    public void handleSuccess(Accounts result) {
        config.loadingView.setVisibility(View.GONE);
        config.refreshFacebookState();
    }

    @Override
    public void onSuccess(Object o) {
        handleSuccess((Accounts) o);
    }

    @Override
    public void onFailure(ApiException e) {
        AppLog.logError(e);
        config.loadingView.setVisibility(View.GONE);
        config.sharer.logout();
        ToastUtils.showToast(config.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG);
    }

}
