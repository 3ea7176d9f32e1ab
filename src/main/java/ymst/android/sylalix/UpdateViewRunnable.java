/*
 * Reloads the activity's Twitter profile; ClearSessionRunnable runs it on the UI thread after
 * fetching user info.
 */
package ymst.android.sylalix;

class UpdateViewRunnable implements Runnable {
	final ClearSessionRunnable owner;

	UpdateViewRunnable(ClearSessionRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activity.loadTwitterProfile();
	}
}
