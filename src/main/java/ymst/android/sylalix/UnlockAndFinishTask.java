/*
 * Runnable posted by AnimationClickLock after an animation ends. It finishes the activity and
 * makes the item root clickable again.
 */
package ymst.android.sylalix;

class UnlockAndFinishTask implements Runnable {
	final AnimationClickLock owner;

	UnlockAndFinishTask(AnimationClickLock owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activity.finish();
		owner.activity.itemRoot.setClickable(true);
	}

}
