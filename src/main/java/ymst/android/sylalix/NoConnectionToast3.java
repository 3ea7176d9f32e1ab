/*
 * Shows a short no-connection toast; TwitterConnectRunnable posts it to the activity's handler
 * when authorize returns false, and it reaches the context through that runnable's activity field.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import ymst.android.sylalix.util.ToastUtils;

/**
 * No network connected toast.
 *
 */
class NoConnectionToast3 implements Runnable {

    final TwitterConnectRunnable task;

    NoConnectionToast3(final TwitterConnectRunnable twitterConnectRunnable) {
        task = twitterConnectRunnable;
    }

    @Override
    public void run() {
        ToastUtils.showToast(task.activity.getApplicationContext(), R.string.sharer_error_noconnection, Toast.LENGTH_SHORT);
    }
}
