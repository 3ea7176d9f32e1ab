package ymst.android.sylalix;

/**
 * Clears the Twitter session off the UI thread, then reloads the profile on it.
 */
class ClearSessionRunnable implements Runnable {
	final SocialConfigureActivity activity;

	ClearSessionRunnable(SocialConfigureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.twitterSession.clearSession();

		activity.runOnUiThread(new UpdateViewRunnable(this));
	}
}
