/*
 * Sets the Twitter icon's image URL on the activity; ProfileImageFetchRunnable runs it on the UI
 * thread.
 */
package ymst.android.sylalix;

class ProfileImageUpdateRunnable implements Runnable {
	final ProfileImageFetchRunnable owner;
	final String url;

	ProfileImageUpdateRunnable(ProfileImageFetchRunnable owner, String url) {
		this.owner = owner;
		this.url = url;
	}

	@Override
	public void run() {
		owner.activity.twitterIcon.setImageUrl(url);
	}
}
