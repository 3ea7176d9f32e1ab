/*
 * Reloads the activity's Twitter profile after IntentHandleRunnable has handed over the callback
 * intent.
 */
package ymst.android.sylalix;

class IntentDoneRunnable implements Runnable {
	final IntentHandleRunnable owner;

	IntentDoneRunnable(IntentHandleRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activity.loadTwitterProfile();
	}
}
