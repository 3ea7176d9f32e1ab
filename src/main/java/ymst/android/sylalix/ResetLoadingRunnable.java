/*
 * Sets ready back to true; CommentListCallback posts it five seconds after a failed load.
 */
package ymst.android.sylalix;

class ResetLoadingRunnable implements Runnable{
	final CommentListCallback owner;

	ResetLoadingRunnable(CommentListCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activity.ready = true;
	}
}
