/*
 * Callback for a profile save sent from Config. The screen stays open after a save. On success it
 * copies the current user's saved values into Config's original fields and sets RESULT_OK without
 * finishing. On cancel or failure it resets the address-book toggle to the value held by the
 * current user, so the switch matches that user's stored setting again.
 */
package ymst.android.sylalix;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.sylalix.social.api.MeRequest;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.ToastUtils;

class ConfigSaveCallback extends ResponseCallback {
    final Config config;

    ConfigSaveCallback(Config config) {
        this.config = config;
    }

    @Override
    public void onCancelled() {
        AppLog.flush();
        // Without a current user the toggle is left as the user set it; only the loading view is
        // hidden.
        if(MeRequest.getCurrentUser() != null) {
            config.addressBookToggle.setChecked(MeRequest.getCurrentUser().isAddressBookSearchEnabled());
        }
        config.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onPrepare() {
        AppLog.flush();
        config.loadingView.setVisibility(View.VISIBLE);
    }

    public void handleSuccess(Void result) {
        AppLog.flush();
        // Each original field is refreshed from the current user after the save, so later
        // comparisons in Config start from the saved values instead of those loaded with the
        // screen.
        if (MeRequest.getCurrentUser() != null) {
            config.originalDisplayName = MeRequest.getCurrentUser().getDisplayName();
            config.originalLocation = MeRequest.getCurrentUser().getLocation();
            config.originalBiography = MeRequest.getCurrentUser().getBiography();
            config.originalEmail = MeRequest.getCurrentUser().getEmail();
            config.originalPhone = MeRequest.getCurrentUser().getTelephoneNumber();
        }
        // The result is set without finishing, so the user can keep editing on the same screen.
        config.setResult(Activity.RESULT_OK);
        config.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess(Object o) {
        handleSuccess((Void) o);
    }

    @Override
    public void onFailure(ApiException e) {
        // Same toggle reset as on cancel, done before the error toast appears.
        if (MeRequest.getCurrentUser() != null) {
            config.addressBookToggle.setChecked(MeRequest.getCurrentUser().isAddressBookSearchEnabled());
        }
        ToastUtils.showToast(config.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG);
        config.loadingView.setVisibility(View.GONE);
    }

}
