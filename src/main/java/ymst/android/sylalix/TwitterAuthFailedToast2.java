/*
 * Shows a short Twitter-authentication-failed toast; TwitterConnectRunnable posts it to the
 * activity's handler when authorize throws a TwitterException.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import ymst.android.sylalix.util.ToastUtils;

/**
 * Twitter sign-in failed message.
 *
 */
class TwitterAuthFailedToast2 implements Runnable {

    final TwitterConnectRunnable task;

    TwitterAuthFailedToast2(final TwitterConnectRunnable twitterConnectRunnable) {
        task = twitterConnectRunnable;
    }

    @Override
    public void run() {
        ToastUtils.showToast(task.activity.getApplicationContext(), R.string.sharer_error_twitter_auth_failed, Toast.LENGTH_SHORT);
    }

}
