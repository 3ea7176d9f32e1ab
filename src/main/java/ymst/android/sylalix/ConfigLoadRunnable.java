package ymst.android.sylalix;

import android.view.View;

class ConfigLoadRunnable implements Runnable {
    private Config config;
    private StatusHolder task;

    ConfigLoadRunnable(Config config, StatusHolder task) {
        super();
        this.config = config;
        this.task = task;
    }

    @Override
    public void run() {
        // Shows the sharer's current task status and reveals the options layout.
        this.task.update(this.config.sharer.getTask());
        this.config.optionsLayout.setVisibility(View.VISIBLE);
    }
}
