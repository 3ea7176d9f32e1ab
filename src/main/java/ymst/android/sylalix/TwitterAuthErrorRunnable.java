/*
 * Shows a short Twitter authentication failure toast, then refreshes Config's Twitter state so the
 * display is redrawn from the helper's current login state.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import ymst.android.sylalix.util.ToastUtils;

class TwitterAuthErrorRunnable implements Runnable {
    final Config config;

    TwitterAuthErrorRunnable(Config config) {
        this.config = config;
    }

    @Override
    public void run() {
        ToastUtils.showToast(config.getApplicationContext(), R.string.sharer_error_twitter_auth_failed,
                Toast.LENGTH_SHORT);
        config.refreshTwitterState();
    }
}
