/*
 * Runs on the UI thread after SignInCompleteRunnable has passed the callback intent to the Twitter
 * session, then calls the activity's loginTwitter.
 */
package ymst.android.sylalix;

/**
 * Actions to perform when Twitter sign-in is complete.
 *
 */
class PostSignInRunnable implements Runnable {

    final SignInCompleteRunnable task;

    PostSignInRunnable(final SignInCompleteRunnable signInCompleteRunnable) {
        task = signInCompleteRunnable;
    }

    @Override
    public void run() {
        task.activity.loginTwitter();
        if (task.activity.twitterSession != null && task.activity.twitterSession.isLoggedIn()) {
        }
    }

}
