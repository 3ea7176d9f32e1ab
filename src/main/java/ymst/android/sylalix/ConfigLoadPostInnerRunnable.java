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
        // Runs on config.handler after sharer.refreshUserInfo() returns. It shows the loaded name and
        // reveals the options.
        this.owner.task.showError(this.owner.config.sharer.getSavedUserName());
        this.owner.config.optionsLayout.setVisibility(View.VISIBLE);
    }
}
