/*
 * Runnable that hands an incoming intent to the activity's twitterHelper callback handler on
 * whatever thread runs it. It then posts RefreshAfterDispatchRunnable to the UI thread, which
 * calls loadFacebookFriends.
 */
package ymst.android.sylalix;

import android.content.Intent;

class IntentDispatchRunnable implements Runnable {
    final SocialFindPeopleActivity activity;
    final Intent intent;

    IntentDispatchRunnable(
             SocialFindPeopleActivity activity,
             Intent intent) {
        this.activity = activity;
        this.intent   = intent;
    }

	public void run() {
		activity.twitterHelper.handleCallback(intent);
		activity.runOnUiThread(new RefreshAfterDispatchRunnable(this));
	}
}
