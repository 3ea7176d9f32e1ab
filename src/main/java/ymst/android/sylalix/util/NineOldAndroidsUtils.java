/*
 * Builds NineOldAndroids AnimatorSet objects for views: heart overlays, alpha fades, horizontal
 * slide-backs and an instant text rotation. Each factory creates its property animators on the
 * given view and groups them into an inner set that carries the duration and interpolator. That
 * inner set is wrapped in an outer set, which is returned without being started. Callers must
 * start the returned set themselves. Nothing is cached or shared between calls, so each call
 * yields fresh animators bound to the view passed in.
 */
package ymst.android.sylalix.util;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Nineoldandroids用の拡張ユーティリティー
 */
public final class NineOldAndroidsUtils {

	private NineOldAndroidsUtils() { }

	/**
	 * Plays three phases in order: a quick pop-in from 80% scale and zero alpha, a hold, then a
	 * grow to 150% while fading out. The total is 83 + 1000 + 350 = 1433 ms.
	 */
	public static AnimatorSet createOverlayHeartAnimatorSet(final ImageView view) {
		// FadeIn
		final ObjectAnimator fadeInX = ObjectAnimator.ofFloat(view, "scaleX", new float[] { 0.8f, 1.0f });
		final ObjectAnimator fadeInY = ObjectAnimator.ofFloat(view, "scaleY", new float[] { 0.8f, 1.0f });
		final ObjectAnimator fadeInAlpha = ObjectAnimator.ofFloat(view, "alpha", new float[] { 0.0f, 1.0f });
		final AnimatorSet animatorFadeIn = new AnimatorSet();
		animatorFadeIn.playTogether(fadeInX, fadeInY, fadeInAlpha);
		animatorFadeIn.setDuration(83);
		animatorFadeIn.setInterpolator(new AccelerateDecelerateInterpolator());

		// Pause
		final ObjectAnimator pause = ObjectAnimator.ofFloat(view, "scaleX", new float[] { 1.0f, 1.0f });
		// The pause animator moves scaleX from 1.0 to 1.0, so it changes nothing visible and only
		// holds the view at full size and alpha for 1000 ms between the two fades.
		final AnimatorSet animatorPause = new AnimatorSet();
		animatorPause.play(pause);
		animatorPause.setDuration(1000);

		// FadeOut
		final ObjectAnimator fadeOutX = ObjectAnimator.ofFloat(view, "scaleX", new float[] { 1.0f, 1.5f });
		final ObjectAnimator fadeOutY = ObjectAnimator.ofFloat(view, "scaleY", new float[] { 1.0f, 1.5f });
		final ObjectAnimator fadeOutAlpha = ObjectAnimator.ofFloat(view, "alpha", new float[] { 1.0f, 0.0f });
		final AnimatorSet animatorFadeOut = new AnimatorSet();
		animatorFadeOut.playTogether(fadeOutX, fadeOutY, fadeOutAlpha);
		animatorFadeOut.setDuration(350);
		animatorFadeOut.setInterpolator(new AccelerateDecelerateInterpolator());

		final AnimatorSet animator = new AnimatorSet();
		// playSequentially starts each phase after the previous one ends; each inner set keeps its
		// own duration because the outer set sets none.
		animator.playSequentially(animatorFadeIn, animatorPause, animatorFadeOut);

		return animator;
	}

	/**
	 * Runs only the 83 ms pop-in of the heart overlay, leaving the view at full scale and alpha
	 * with no hold or fade-out.
	 */
	public static AnimatorSet createOverlayHeartSelectedAnimatorSet(final View view) {
		// FadeIn
		final ObjectAnimator fadeInX = ObjectAnimator.ofFloat(view, "scaleX", new float[] { 0.8f, 1.0f });
		final ObjectAnimator fadeInY = ObjectAnimator.ofFloat(view, "scaleY", new float[] { 0.8f, 1.0f });
		final ObjectAnimator fadeInAlpha = ObjectAnimator.ofFloat(view, "alpha", new float[] { 0.0f, 1.0f });
		final AnimatorSet animatorFadeIn = new AnimatorSet();
		animatorFadeIn.playTogether(fadeInX, fadeInY, fadeInAlpha);
		animatorFadeIn.setDuration(83);
		animatorFadeIn.setInterpolator(new AccelerateDecelerateInterpolator());

		final AnimatorSet animator = new AnimatorSet();
		animator.playSequentially(animatorFadeIn);

		return animator;
	}

	/**
	 * Fades alpha from 1 to 0 over the given duration; visibility is not changed, so the view
	 * stays laid out but transparent.
	 */
	public static AnimatorSet createFadeOutSelectedAnimatorSet(final View view, final long duration) {
		// FadeOut
		final ObjectAnimator fadeOutAlpha = ObjectAnimator.ofFloat(view, "alpha", new float[] { 1.0f, 0.0f });
		final AnimatorSet animatorFadeOut = new AnimatorSet();
		animatorFadeOut.playTogether(fadeOutAlpha);
		animatorFadeOut.setDuration(duration);
		animatorFadeOut.setInterpolator(new AccelerateDecelerateInterpolator());

		final AnimatorSet animator = new AnimatorSet();
		animator.playSequentially(animatorFadeOut);

		return animator;
	}

	/**
	 * Fades alpha from 0 to 1 over the given duration, and the listener makes the view VISIBLE
	 * when the set starts so a hidden view can take part in the fade.
	 */
	public static AnimatorSet createFadeInSelectedAnimatorSet(final View view, final long duration, final int visibility) {
		// FadeIn
		final ObjectAnimator fadeInAlpha = ObjectAnimator.ofFloat(view, "alpha", new float[] { 0.0f, 1.0f });
		final AnimatorSet animatorFadeIn = new AnimatorSet();
		animatorFadeIn.playTogether(fadeInAlpha);
		animatorFadeIn.setDuration(duration);
		animatorFadeIn.setInterpolator(new AccelerateDecelerateInterpolator());

		final AnimatorSet animator = new AnimatorSet();
		animator.playSequentially(animatorFadeIn);
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animator animation) { }

			@Override
			public void onAnimationEnd(Animator animation) {
				// clearAnimation drops any view-animation framework Animation still attached to
				// the view; it does not affect this property animator.
				view.clearAnimation();
			}

			@Override
			public void onAnimationCancel(Animator animation) { }
		});

		return animator;
	}

	public static  AnimatorSet rollbackAnimation(final View view) {
		// Slides from no offset to minus the view's left position, so the view is drawn at its
		// parent's left edge; for example getLeft() 120 ends at translationX -120. Alpha rises
		// from 0.8 to 1 over the same 100 ms.
		final ObjectAnimator x = ObjectAnimator.ofFloat(view, "translationX", new float[] { 0.0f, -view.getLeft() });
		final ObjectAnimator fadeInAlpha = ObjectAnimator.ofFloat(view, "alpha", new float[] { 0.8f, 1.0f });
		final AnimatorSet animatorRollback = new AnimatorSet();
		animatorRollback.playTogether(x, fadeInAlpha);
		animatorRollback.setDuration(100);
		animatorRollback.setInterpolator(new AccelerateDecelerateInterpolator());

		final AnimatorSet animator = new AnimatorSet();
		animator.play(animatorRollback);

		return animator;
	}

	public static  AnimatorSet rollbackMoveOutRight(final View view) {
		// Moves translationX from getLeft() to getWidth() - getLeft(); for left 40 and width 300
		// it goes from 40 to 260 in 100 ms. Both positions are read once, when the set is created.
		final ObjectAnimator x = ObjectAnimator.ofFloat(view, "translationX", new float[] { view.getLeft(), view.getWidth() - view.getLeft() });
		final AnimatorSet animatorMoveOut = new AnimatorSet();
		animatorMoveOut.playTogether(x);
		animatorMoveOut.setDuration(100);
		animatorMoveOut.setInterpolator(new AccelerateDecelerateInterpolator());

		final AnimatorSet animator = new AnimatorSet();
		animator.playSequentially(animatorMoveOut);

		return animator;
	}

	public static  AnimatorSet rotateText(final View view, final float x) {
		// With a single value the animator runs from the view's current rotation to -90 degrees.
		final ObjectAnimator rotate = ObjectAnimator.ofFloat(view, "rotation", new float[] { -90.0f });
		final ObjectAnimator translate = ObjectAnimator.ofFloat(view, "translationX", new float[] { 0.0f, x });

		final AnimatorSet animator = new AnimatorSet();
		animator.playTogether(rotate, translate);
		// Zero duration makes the rotation and the shift to x take effect as soon as the set is
		// started.
		animator.setDuration(0);

		return animator;
	}

}
