/*
 * Runnable that hands a callback Intent to the activity's twitterSession, then posts RefreshUiTask
 * to reload the profile.
 */
package ymst.android.sylalix;

import android.content.Intent;

class IntentHandlerTask implements Runnable {
    final SocialServicesSettingsActivity activity;
    final Intent intent;

    IntentHandlerTask(SocialServicesSettingsActivity socialServicesSettingsActivity, Intent intent) {
        this.activity = socialServicesSettingsActivity;
        this.intent = intent;
    }

    @Override
    public void run() {
        this.activity.twitterSession.handleCallback(this.intent);
        // Posted with runOnUiThread, so the profile reload follows handleCallback on the UI thread
        // even when run executes elsewhere.
        this.activity.runOnUiThread(new RefreshUiTask(this));
    }
}
