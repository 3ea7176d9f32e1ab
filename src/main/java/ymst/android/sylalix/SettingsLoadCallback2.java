package ymst.android.sylalix;

import com.sylalix.social.api.Accounts;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.ToastUtils;

/**
 * Receives the accounts load for the settings screen and copies the result into the activity's
 * service field.
 */
class SettingsLoadCallback2 extends ResponseCallback {
    final SocialServicesSettingsActivity activity;

    SettingsLoadCallback2(SocialServicesSettingsActivity socialServicesSettingsActivity) {
        this.activity = socialServicesSettingsActivity;
    }

    public void handleResult(Accounts accounts) {
        // A null result keeps the previous accounts, but the state is still refreshed and the
        // loading view hidden.
        if (accounts != null) {
            this.activity.service = accounts;
        }
        this.activity.refreshState();
        this.activity.loadingView.setVisibility(8);
    }

    @Override
    public void onPrepare() {
        // The loading view is shown only when saveOnExit is set; every outcome hides it.
        if (this.activity.saveOnExit) {
            this.activity.loadingView.setVisibility(0);
        }
    }

    @Override
    public void onSuccess(Object obj) {
        handleResult((Accounts) obj);
    }

    @Override
    public void onFailure(ApiException apiException) {
        this.activity.loadingView.setVisibility(8);
        ToastUtils.showToast(this.activity.getApplicationContext(), apiException.getLocalizedMessage(), 1);
    }

    @Override
    public void onCancelled() {
        this.activity.loadingView.setVisibility(8);
    }
}
