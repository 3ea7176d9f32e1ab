/*
 * Runnable that asks Config to check its Twitter session when run.
 */
package ymst.android.sylalix;

class ConfigReloadRunnable implements Runnable {
    final Config config;

    ConfigReloadRunnable(Config config) {
        this.config = config;
    }

    @Override
    public void run() {
        config.checkTwitterSession();
    }
}
