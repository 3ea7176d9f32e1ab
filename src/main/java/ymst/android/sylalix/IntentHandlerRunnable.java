/*
 * Passes the intent to twitterHelper.handleCallback, then uses runOnUiThread so that
 * ReloadRunnable calls linkTwitterAndRefresh. The UI step is posted only after handleCallback
 * returns.
 */
package ymst.android.sylalix;

import android.content.Intent;

class IntentHandlerRunnable implements Runnable {
    final Config activity;
    final Intent intent;
    
    IntentHandlerRunnable(Config config, Intent intent) {
        this.activity = config;
        this.intent = intent;
    }
    
    public void run() {
        this.activity.twitterHelper.handleCallback(this.intent);
        this.activity.runOnUiThread(new ReloadRunnable(this));
    }
}
