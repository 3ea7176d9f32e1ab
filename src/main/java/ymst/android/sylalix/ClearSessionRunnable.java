package ymst.android.sylalix;

/**
 * Refreshes the Twitter user info off the UI thread, then reloads the profile on it.
 */
class ClearSessionRunnable implements Runnable {
	final SocialConfigureActivity activity;

	ClearSessionRunnable(SocialConfigureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.twitterAuth.fetchUserInfo();

		activity.runOnUiThread(new UpdateViewRunnable(this));
	}
}
