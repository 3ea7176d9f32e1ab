/*
 * When run, posts a ConfigRefreshRunnable to Config's handler, so the Twitter state refresh runs
 * on that handler's thread.
 */
package ymst.android.sylalix;

class ConfigPostRunnable implements Runnable {
    final Config config;

    ConfigPostRunnable(Config config) {
        this.config = config;
    }

    @Override
    public void run() {
        config.handler.post(new ConfigRefreshRunnable(this));
    }
}
