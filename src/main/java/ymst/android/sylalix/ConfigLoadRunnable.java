package ymst.android.sylalix;

import android.view.View;

class ConfigLoadRunnable implements Runnable {
    private Config config;
    private SignInStatusView task;

    ConfigLoadRunnable(Config config, SignInStatusView task) {
        super();
        this.config = config;
        this.task = task;
    }

    @Override
    public void run() {
        // Shows the sharer's saved user name and reveals the options layout.
        this.task.showError(this.config.sharer.getSavedUserName());
        this.config.optionsLayout.setVisibility(View.VISIBLE);
    }
}
