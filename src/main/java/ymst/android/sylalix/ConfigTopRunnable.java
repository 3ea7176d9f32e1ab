/*
 * Runnable that scrolls the Config screen to the top offset of its connectionBlock view, read at
 * the moment run() executes.
 */
package ymst.android.sylalix;

class ConfigTopRunnable implements Runnable {

    final Config config;

    ConfigTopRunnable(Config config) {
        this.config = config;
    }

    @Override
    public void run() {
        config.scrollToPosition(config.connectionBlock.getTop());
    }

}
