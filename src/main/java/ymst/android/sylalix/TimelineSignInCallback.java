package ymst.android.sylalix;

import android.content.Intent;
import android.widget.Toast;

import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.BadRequestError;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.ToastUtils;

/**
 * Handler for successful timeline sign in. Opens the social timeline activity.
 *
 */
class TimelineSignInCallback extends ResponseCallback {

    final SocialSignInActivity activity;

    TimelineSignInCallback(final SocialSignInActivity socialSignInActivity) {
        activity = socialSignInActivity;
    }

    /**
     * The Void result carries nothing and is ignored; only success matters.
     */
    public void handleSuccess(Void none) {
        AppLog.flush();
        // Now dismiss progress, and open timeline.
        DialogUtils.dismissDialogSafely(activity.progressDialog);
        final Intent timelineIntent = new Intent(activity, SocialTimelineActivity.class);
        // NEW_TASK with CLEAR_TOP closes any activities above an existing timeline instead of
        // stacking another copy.
        timelineIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        timelineIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.handleIntentLogin(timelineIntent);
    }

    @Override
    public void onCancelled() {
        AppLog.flush();
        DialogUtils.dismissDialogSafely(activity.progressDialog);
    }

    @Override
    public void onFailure(ApiException error) {
        AppLog.flush();
        DialogUtils.dismissDialogSafely(activity.progressDialog);
        final int errorCode = error.getStatusCode();
        switch (errorCode) {
        case 400:
            // Only a 400 whose error code matches INVALID_PROVIDER_TOKEN, ignoring case, refreshes
            // the session. Any other 400 falls through to the toast. getErrorName() must not be
            // null here.
            final String errorTag = BadRequestError.INVALID_PROVIDER_TOKEN.toString();
            if (error.getErrorName().equalsIgnoreCase(errorTag)) {
                activity.startFacebookAuth();
                break;
            }
            // fall through
        default:
            // Display error message to the user.
            ToastUtils.showToast(activity.getApplicationContext(), error.getLocalizedMessage(), Toast.LENGTH_LONG);
            break;
        }
    }

    @Override
    public void onPrepare() {
        AppLog.flush();
        DialogUtils.showDialogSafely(activity.progressDialog);
    }

    @Override
    public void onSuccess(Object result) {
        // A non-null result of another type would throw ClassCastException.
        handleSuccess((Void) result);
    }

}
