/*
 * Posted by ConfigPostRunnable; reaches Config through that runnable's field and refreshes its
 * Twitter sign-in state.
 */
package ymst.android.sylalix;

class ConfigRefreshRunnable implements Runnable {
    final ConfigPostRunnable config;

    ConfigRefreshRunnable(ConfigPostRunnable config) {
        this.config = config;
    }

    @Override
    public void run() {
        config.config.refreshTwitterState();
    }
}
