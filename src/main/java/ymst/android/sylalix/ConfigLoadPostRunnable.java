package ymst.android.sylalix;

class ConfigLoadPostRunnable implements Runnable {
    Config config;
    StatusHolder task;

    ConfigLoadPostRunnable(Config config, StatusHolder task) {
        super();
        this.config = config;
        this.task = task;
    }

    @Override
    public void run() {
        // load() runs on whatever thread runs this. The UI update is then posted to
        // config.handler.
        this.config.sharer.load();
        this.config.handler.post(new ConfigLoadPostInnerRunnable(this));
    }
}
