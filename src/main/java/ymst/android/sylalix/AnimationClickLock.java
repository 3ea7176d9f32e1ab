/*
 * Listener that blocks clicks on the menu's item root while an animation runs. When the animation
 * ends, it posts UnlockAndFinishTask, which finishes the activity and makes the root clickable
 * again.
 */
package ymst.android.sylalix;

import android.os.Handler;
import android.view.animation.Animation;

class AnimationClickLock implements Animation.AnimationListener {
	final OverflowMenuActivity activity;

	AnimationClickLock(OverflowMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// The task is posted to the current thread's looper with a 10 ms delay, so it runs after
		// this end callback has returned rather than inside it.
		new Handler().postDelayed(new UnlockAndFinishTask(this), 10L);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		/*
		 * DO NOTHING
		 */
	}

	@Override
	public void onAnimationStart(Animation animation) {
		activity.itemRoot.setClickable(false);
	}
}
