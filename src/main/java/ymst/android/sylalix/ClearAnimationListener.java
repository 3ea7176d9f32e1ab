/*
 * Animation listener whose only work is to clear the animation from the overflow menu's item root
 * once it ends; start and repeat events are ignored.
 */
package ymst.android.sylalix;

import android.view.animation.Animation;

class ClearAnimationListener implements Animation.AnimationListener {

	final OverflowMenuActivity activity;

	ClearAnimationListener(OverflowMenuActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		activity.itemRoot.clearAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		/*
		 * DO NOTHING
		 */
	}

	@Override
	public void onAnimationStart(Animation animation) {
		/*
		 * DO NOTHING
		 */
	}
}
