/*
 * Runnable that, when run, switches the given sign-in status view back to its normal display.
 */
package ymst.android.sylalix;

class ConfigCallbackRunnable implements Runnable {
    final Config config;
    final SignInStatusView settingState;

    ConfigCallbackRunnable(Config config, SignInStatusView settingState) {
        this.config = config;
        this.settingState = settingState;
    }

    @Override
    public void run() {
        settingState.showNormal();
    }
}
