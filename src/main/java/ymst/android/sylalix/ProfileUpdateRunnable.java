/*
 * Shows the Facebook picture URL and name that ProfileFetchRunnable fetched, setting the
 * activity's Facebook icon and name views.
 */
package ymst.android.sylalix;

class ProfileUpdateRunnable implements Runnable {
	final ProfileFetchRunnable owner;
	final String url;
	final String name;

	ProfileUpdateRunnable(ProfileFetchRunnable owner, String url, String name) {
		this.owner = owner;
		this.url = url;
		this.name = name;
	}

	@Override
	public void run() {
		owner.activity.facebookIcon.setImageUrl(url);
		owner.activity.facebookName.setText(name);
	}
}
