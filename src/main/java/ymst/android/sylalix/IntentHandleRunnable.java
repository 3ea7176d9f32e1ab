package ymst.android.sylalix;

import android.content.Intent;

/**
 * Passes the intent to twitterAuth in the background, then reloads the profile on the UI
 * thread.
 */
class IntentHandleRunnable implements Runnable {
	final SocialConfigureActivity activity;
	final Intent intent;

	IntentHandleRunnable(SocialConfigureActivity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public void run() {
		activity.twitterAuth.handleCallback(intent);
		activity.runOnUiThread(new IntentDoneRunnable(this));
	}
}
