/*
 * Shows the row panel's overlay image while an animation runs and hides it again when the
 * animation ends or is cancelled.
 */
package ymst.android.sylalix;

import android.view.View;

import com.nineoldandroids.animation.Animator;

class AnimatorVisibilityListener implements Animator.AnimatorListener {
	AnimatorVisibilityListener(SocialTimelineAdapter adapter,
			TagButtonPanel holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

    final SocialTimelineAdapter adapter;
	final TagButtonPanel holder;

	@Override
	public void onAnimationStart(Animator animation) {
	    holder.overlayImage.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationEnd(Animator animation) {
	    holder.overlayImage.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationCancel(Animator animation) {
	    // Cancel hides the overlay too, so a cancelled animation does not leave the overlay on
	    // screen.
	    holder.overlayImage.setVisibility(View.GONE);
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
	}
}
