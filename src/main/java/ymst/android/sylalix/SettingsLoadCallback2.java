/*
 * Handles an accounts request for the settings screen like AuthCallback's success path. The
 * loading view appears in onPrepare only when saveOnExit is set, and failure or cancel hide it
 * without touching twitterSession.
 */
package ymst.android.sylalix;

import android.view.View;
import android.widget.Toast;

import com.sylalix.social.api.Accounts;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.ToastUtils;

class SettingsLoadCallback2 extends ResponseCallback {
    final SocialServicesSettingsActivity activity;

    SettingsLoadCallback2(SocialServicesSettingsActivity socialServicesSettingsActivity) {
        this.activity = socialServicesSettingsActivity;
    }

    public void handleResult(Accounts accounts) {
        // A null result keeps the current service, but the state is still refreshed and the
        // loading view hidden.
        if (accounts != null) {
            this.activity.service = accounts;
        }
        this.activity.refreshState();
        this.activity.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onPrepare() {
        // With saveOnExit false the request runs without the loading view, though every outcome
        // still hides it.
        if (this.activity.saveOnExit) {
            this.activity.loadingView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSuccess(Object obj) {
        handleResult((Accounts) obj);
    }

    @Override
    public void onFailure(ApiException apiException) {
        this.activity.loadingView.setVisibility(View.GONE);
        ToastUtils.showToast(this.activity.getApplicationContext(), apiException.getLocalizedMessage(), Toast.LENGTH_LONG);
    }

    @Override
    public void onCancelled() {
        this.activity.loadingView.setVisibility(View.GONE);
    }
}
