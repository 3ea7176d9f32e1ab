package ymst.android.sylalix;

import android.view.View;
import android.widget.Toast;

import com.sylalix.social.api.Accounts;
import com.sylalix.social.api.SocialAccount;
import com.sylalix.social.api.SocialProvider2;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.ToastUtils;

class FacebookAccountFetchCallback extends ResponseCallback {
    final Config config;
    final ResponseCallback callback;

    FacebookAccountFetchCallback(Config config, ResponseCallback callback) {
        this.config = config;
        this.callback = callback;
    }

    @Override
    public void onCancelled() {
        config.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onPrepare() {
        config.loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * A null result or a missing Facebook account logs the SDK out. Otherwise the account id
     * goes to deleteAccount with the given callback, and the loading view stays visible here.
     */
    public void handleSuccess(Accounts result) {
        final SocialAccount facebook = result != null ? result.getAccount(SocialProvider2.FACEBOOK) : null;
        if (facebook != null) {
            config.serviceManager.deleteAccount(config.getApplicationContext(), facebook.getId(), callback);
        } else {
            config.loadingView.setVisibility(View.GONE);
            config.logoutFacebookSdk();
        }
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
