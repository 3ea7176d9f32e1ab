/*
 * Runs the Twitter session's authorize call for the sign-in activity and dismisses the progress
 * dialog both on a returned result and on a TwitterException. It then posts a toast through the
 * activity's handler: a no-connection toast when authorize returns false, and an auth-failed toast
 * when it throws.
 */
package ymst.android.sylalix;

import twitter4j.TwitterException;

import ymst.android.sylalix.util.DialogUtils;

/**
 * Twitter connection attempt.
 *
 */
class TwitterConnectRunnable implements Runnable {

    final SocialSignInActivity activity;

    TwitterConnectRunnable(final SocialSignInActivity socialSignInActivity) {
        activity = socialSignInActivity;
    }

    @Override
    public void run() {
        try {
            final boolean success = activity.twitterSession.authorize();
            DialogUtils.dismissDialogSafely(activity.progressDialog);
            if (!success) {
                activity.handler.post(new NoConnectionToast3(this));
            }
        }
        catch (TwitterException e) {
            DialogUtils.dismissDialogSafely(activity.progressDialog);
            activity.handler.post(new TwitterAuthFailedToast2(this));
        }
    }

}
