/*
 * Shows the sign-in activity's progress dialog while a profile request runs and, once it succeeds,
 * closes the activity and starts the intent given at construction. Failure shows the error's
 * localized message as a long toast, and cancellation only dismisses the dialog; in both cases the
 * activity stays open and the intent is not launched.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.widget.Toast;

import com.sylalix.social.api.MeRequest;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.ToastUtils;
import com.sylalix.social.error.ApiException;

// This callback is used when launching an Intent, after a valid sign-in.
class IntentLaunchCallback extends ResponseCallback {

    final SocialSignInActivity activity;

    // Intent that we will launch after a valid session is available.
    final Intent intent;

    IntentLaunchCallback(final SocialSignInActivity caller, final Intent intentToLaunch) {
        activity = caller;
        intent = intentToLaunch;
    }

    public void handleResult(MeRequest profile) {
        DialogUtils.dismissDialogSafely(activity.progressDialog);
        // finish only schedules the activity to close, so it can still start the intent on the
        // next line.
        activity.finish();
        activity.startActivity(intent);
    }

    @Override
    public void onCancelled() {
        DialogUtils.dismissDialogSafely(activity.progressDialog);
    }

    @Override
    public void onFailure(ApiException error) {
        DialogUtils.dismissDialogSafely(activity.progressDialog);
        ToastUtils.showToast(activity.getApplicationContext(), error.getLocalizedMessage(), Toast.LENGTH_LONG);
    }

    @Override
    public void onPrepare() {
        DialogUtils.showDialogSafely(activity.progressDialog);
    }

    @Override
    public void onSuccess(Object result) {
        handleResult((MeRequest) result);
    }

}
