/*
 * Asks twitterAuth for the profile image URL and, when one is returned, sets it on the Twitter
 * icon through ProfileImageUpdateRunnable on the UI thread; a TwitterException is only logged.
 */
package ymst.android.sylalix;

import twitter4j.TwitterException;

import ymst.android.sylalix.util.AppLog;

class ProfileImageFetchRunnable implements Runnable {
	final SocialConfigureActivity activity;

	ProfileImageFetchRunnable(SocialConfigureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			String url = activity.twitterAuth.getProfileImageUrl();
			if (url != null) {
				activity.runOnUiThread(new ProfileImageUpdateRunnable(this, url));
			}
		} catch (TwitterException e) {
			AppLog.logError(e);
		}
	}
}
