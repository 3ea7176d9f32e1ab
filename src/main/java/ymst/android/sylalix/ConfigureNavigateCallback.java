/*
 * Handles the reply to a request whose success moves the user from SocialCreateAccountActivity to
 * SocialConfigureActivity. progressDialog is shown in onPrepare and dismissed on cancel or
 * failure, and failure also shows the localized error as a long toast.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.widget.Toast;

import com.sylalix.social.api.MeRequest;
import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.ToastUtils;

class ConfigureNavigateCallback extends ResponseCallback {

    final SocialCreateAccountActivity activity;

    ConfigureNavigateCallback(SocialCreateAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancelled() {
        DialogUtils.dismissDialogSafely(activity.progressDialog);
    }

    @Override
    public void onFailure(ApiException e) {
        DialogUtils.dismissDialogSafely(activity.progressDialog);
        ToastUtils.showToast(activity.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG);
    }

    @Override
    public void onPrepare() {
        DialogUtils.showDialogSafely(activity.progressDialog);
    }

    @Override
    public void onSuccess(Object response) {
        openConfigureScreen((MeRequest) response);
    }

    /**
     * The MeRequest result is cast in onSuccess but not read; only the navigation happens.
     * Finishing after starting the next activity takes this screen off the back stack, so Back
     * does not return to it. The dialog is not dismissed here.
     */
    public void openConfigureScreen(MeRequest users) {
        Intent intent = new Intent(activity, SocialConfigureActivity.class);
        activity.startActivity(intent);
        activity.finish();
    }

}
