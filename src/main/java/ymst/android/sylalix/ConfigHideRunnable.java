/*
 * Runnable that returns the sign-in status view to its normal state and hides Config's options
 * layout.
 */
package ymst.android.sylalix;

import android.view.View;

class ConfigHideRunnable implements Runnable {
    private Config config;
    private SignInStatusView task;

    ConfigHideRunnable(Config config, SignInStatusView task) {
        super();
        this.config = config;
        this.task = task;
    }

    @Override
    public void run() {
        this.task.showNormal();
        this.config.optionsLayout.setVisibility(View.GONE);
    }
}
