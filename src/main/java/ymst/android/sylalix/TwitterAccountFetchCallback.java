/*
 * The accounts-fetch step of removing Twitter from the config screen. When a Twitter account
 * exists, its id goes to the service manager's deleteAccount together with the callback this was
 * built with. Otherwise, and on cancel or failure, the loading view is hidden and the Twitter
 * state is refreshed.
 */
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

class TwitterAccountFetchCallback extends ResponseCallback {
    final Config config;
    /**
     * Handed on to deleteAccount unchanged; the loading view stays up until something else hides
     * it.
     */
    final ResponseCallback callback;

    TwitterAccountFetchCallback(Config config, ResponseCallback callback) {
        this.config = config;
        this.callback = callback;
    }

    @Override
    public void onCancelled() {
        config.loadingView.setVisibility(View.GONE);
        // A cancel only hides the loading view and refreshes, and logs nothing out.
        config.refreshTwitterState();
    }

    @Override
    public void onPrepare() {
        config.loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * A null result or a missing Twitter account logs Twitter out locally. Otherwise the account
     * id goes to deleteAccount with the given callback. On that path the loading view stays
     * visible here.
     */
    public void handleSuccess(Accounts result) {
        final SocialAccount twitter = result != null ? result.getAccount(SocialProvider2.TWITTER) : null;
        if (twitter != null) {
            config.serviceManager.deleteAccount(config.getApplicationContext(), twitter.getId(), callback);
        } else {
            config.loadingView.setVisibility(View.GONE);
            config.twitterHelper.logout();
            config.refreshTwitterState();
        }
    }

    @Override
    public void onSuccess(Object o) {
        // The raw callback delivers an Object; anything other than Accounts makes the cast throw.
        handleSuccess((Accounts) o);
    }

    @Override
    public void onFailure(ApiException e) {
        // The error is logged, then shown as a long toast.
        AppLog.logError(e);
        config.loadingView.setVisibility(View.GONE);
        ToastUtils.showToast(config.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG);
        config.refreshTwitterState();
    }

}
