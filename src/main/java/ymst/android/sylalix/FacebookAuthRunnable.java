/*
 * Fetches the Facebook profile of the current session and hands it, with the access token, to the
 * activity to open account creation. A null profile instead posts a failure toast through the
 * activity's handler, and the progress dialog is dismissed after either outcome.
 */
package ymst.android.sylalix;

import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.DialogUtils;

/**
 * Facebook authentication task handler.
 *
 */
class FacebookAuthRunnable implements Runnable {

    final SocialSignInActivity activity;

    FacebookAuthRunnable(final SocialSignInActivity socialSignInActivity) {
        activity = socialSignInActivity;
    }

    @Override
    public void run() {
        try {
            AppLog.flush();
            final JSONObject userCredentials = activity.sessionManager.fetchUserProfile("id", "name", "username", "cover", "picture", "friends", "email");
            if (userCredentials != null) {
                activity.openCreateAccount(userCredentials, activity.sessionManager.getAccessToken());
            }
            else {
                activity.handler.post(new FacebookAuthFailedToast(this));
            }
        }
        catch (JSONException e) {
            // A JSONException is only logged, with no toast, and control still reaches the dialog
            // dismissal below.
            AppLog.logError(e);
        }
        DialogUtils.dismissDialogSafely(activity.progressDialog);
    }

}
