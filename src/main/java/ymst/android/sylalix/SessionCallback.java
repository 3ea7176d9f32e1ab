/*
 * Loads the current user for the settings screen, showing the loading view during the request and
 * hiding it on every outcome. Success builds a new Accounts from the current user's accounts and
 * refreshes the state, while failure also shows the error as a long toast.
 */
package ymst.android.sylalix;

import android.view.View;
import android.widget.Toast;

import com.sylalix.social.api.Accounts;
import com.sylalix.social.api.MeRequest;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.ToastUtils;

class SessionCallback extends ResponseCallback {
    final SocialServicesSettingsActivity activity;

    SessionCallback(SocialServicesSettingsActivity socialServicesSettingsActivity) {
        this.activity = socialServicesSettingsActivity;
    }

    public void handleSession(MeRequest meRequest) {
        // Reads the static MeRequest.getCurrentUser rather than the passed result; with no user or
        // no accounts the old service is kept, and refreshState still runs.
        if (!(MeRequest.getCurrentUser() == null || MeRequest.getCurrentUser().getAccounts() == null)) {
            this.activity.service = new Accounts(MeRequest.getCurrentUser().getAccounts());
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
        handleSession((MeRequest) obj);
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
