/*
 * Shows a short no-connection toast, then refreshes Config's Twitter state so the sign-in display
 * is redrawn from the helper's current login state.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import ymst.android.sylalix.util.ToastUtils;

class ConnectionErrorRunnable implements Runnable {
    final Config config;

    ConnectionErrorRunnable(Config config) {
        this.config = config;
    }

    @Override
    public void run() {
        ToastUtils.showToast(config.getApplicationContext(), R.string.sharer_error_noconnection,
                Toast.LENGTH_SHORT);
        config.refreshTwitterState();
    }
}
