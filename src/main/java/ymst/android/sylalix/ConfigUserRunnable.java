/*
 * Runnable that shows the status view's error display with the Twitter user name read from
 * Config's helper at run time; that name can be null.
 */
package ymst.android.sylalix;

class ConfigUserRunnable implements Runnable {
    final Config config;
    final SignInStatusView settingState;

    ConfigUserRunnable(Config config, SignInStatusView settingState) {
        this.config = config;
        this.settingState = settingState;
    }

    @Override
    public void run() {
        settingState.showError(config.twitterHelper.getUserName());
    }
}
