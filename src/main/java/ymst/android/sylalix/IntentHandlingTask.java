package ymst.android.sylalix;

import android.content.Intent;

/**
 * Passes the intent to the twitter session, then notifies the activity on the UI thread.
 */
class IntentHandlingTask implements Runnable {

    final MultipleSharerActivity activity;
    final Intent intent;

    IntentHandlingTask(MultipleSharerActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    @Override
    public void run() {
        // handleIntent runs on this task's thread. onIntentHandled is posted to the UI thread only
        // after it returns.
        this.activity.twitterSession.handleCallback(intent);
        this.activity.runOnUiThread(new IntentUiTask(this));
    }
}
