/*
 * Shows a short toast saying Facebook authentication failed; FacebookAuthRunnable posts it to the
 * activity's handler when no profile could be fetched.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import ymst.android.sylalix.util.ToastUtils;

/**
 * Show Facebook authentication failed message.
 *
 */
class FacebookAuthFailedToast implements Runnable {

    final FacebookAuthRunnable task;

    FacebookAuthFailedToast(final FacebookAuthRunnable facebookAuthRunnable) {
        task = facebookAuthRunnable;
    }

    @Override
    public void run() {
        ToastUtils.showToast(task.activity.getApplicationContext(), R.string.sharer_error_facebook_auth_failed, Toast.LENGTH_SHORT);
    }

}
