package ymst.android.sylalix;

class ConfigLoadPostRunnable implements Runnable {
    Config config;
    SignInStatusView task;

    ConfigLoadPostRunnable(Config config, SignInStatusView task) {
        super();
        this.config = config;
        this.task = task;
    }

    @Override
    public void run() {
        // refreshUserInfo() runs on whatever thread runs this. The UI update is then posted to
        // config.handler.
        this.config.sharer.refreshUserInfo();
        this.config.handler.post(new ConfigLoadPostInnerRunnable(this));
    }
}
