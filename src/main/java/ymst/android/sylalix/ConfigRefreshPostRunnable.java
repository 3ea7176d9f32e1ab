package ymst.android.sylalix;

class ConfigRefreshPostRunnable implements Runnable {
    private ConfigRefreshRunnable2 owner;

    ConfigRefreshPostRunnable(ConfigRefreshRunnable2 owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void run() {
        // Shows twitterHelper's message after load() has returned.
        this.owner.task.update(this.owner.config.twitterHelper.getMessage());
    }
}
