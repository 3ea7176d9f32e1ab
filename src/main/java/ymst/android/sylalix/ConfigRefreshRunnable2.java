/*
 * First step of a user refresh. It fetches user info through config.twitterHelper on whatever
 * thread runs it, then posts ConfigRefreshPostRunnable to config.handler to show the name.
 */
package ymst.android.sylalix;

class ConfigRefreshRunnable2 implements Runnable {
    Config config;
    SignInStatusView task;

    ConfigRefreshRunnable2(Config config, SignInStatusView task) {
        super();
        this.config = config;
        this.task = task;
    }

    @Override
    public void run() {
        this.config.twitterHelper.fetchUserInfo();
        this.config.handler.post(new ConfigRefreshPostRunnable(this));
    }
}
