/*
 * Calls twitterAuth.authorize and posts a toast runnable to the activity's handler:
 * NoConnectionRunnable when authorize returns false, AuthFailedRunnable when it throws
 * TwitterException.
 */
package ymst.android.sylalix;

import twitter4j.TwitterException;

class ConnectionCheckRunnable implements Runnable {
	final SocialConfigureActivity activity;

	ConnectionCheckRunnable(SocialConfigureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			boolean success = activity.twitterAuth.authorize();
			if (!success) {
				activity.handler.post(new NoConnectionRunnable(this));
			}
		} catch (TwitterException e) {
			activity.handler.post(new AuthFailedRunnable(this));
		}
	}
}
