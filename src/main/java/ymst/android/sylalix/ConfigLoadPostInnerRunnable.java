package ymst.android.sylalix;

import android.view.View;

class ConfigLoadPostInnerRunnable implements Runnable {
    private ConfigLoadPostRunnable owner;

    ConfigLoadPostInnerRunnable(ConfigLoadPostRunnable owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        // Runs on config.handler after sharer.load() returns. It shows the loaded task and reveals
        // the options.
        this.owner.task.update(this.owner.config.sharer.getTask());
        this.owner.config.optionsLayout.setVisibility(View.VISIBLE);
    }
}
