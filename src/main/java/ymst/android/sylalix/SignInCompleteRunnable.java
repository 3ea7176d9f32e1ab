/*
 * Hands the sign-in callback intent to the activity's Twitter session on the calling thread, then
 * posts PostSignInRunnable to the UI thread to finish the Twitter login.
 */
package ymst.android.sylalix;

import android.content.Intent;

/**
 * Post-Twitter sign-in runner.
 *
 */
class SignInCompleteRunnable implements Runnable {

    final SocialSignInActivity activity;
    final Intent intent;

    SignInCompleteRunnable(final SocialSignInActivity socialSignInActivity, final Intent callbackIntent) {
        activity = socialSignInActivity;
        intent = callbackIntent;
    }

    @Override
    public void run() {
        activity.twitterSession.handleCallback(intent);
        activity.runOnUiThread(new PostSignInRunnable(this));
    }

}
