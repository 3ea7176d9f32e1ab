package ymst.android.sylalix.util;

import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Collection of view animations
 */
public final class ViewAnimations {

	/**
	 * View slides to the left and fades in at the same time
	 * 
	 * @param view
	 *            object to animate
	 * @return animation set
	 */
	public static AnimatorSet slideOutAndFadeIn(View view) {
		// translationX runs from 0 to -getLeft(), so the view's left edge ends at the parent's
		// left edge. For example, a view at left 120 px ends at -120. getLeft() is read once,
		// here, so the view must already be laid out.
		ObjectAnimator translationAnimation = ObjectAnimator.ofFloat(view,
				"translationX", 0f, -view.getLeft());
		// The alpha starts at 0.8 rather than 0, so the view is only slightly faded at the start.
		ObjectAnimator fadeInAnimation = ObjectAnimator.ofFloat(view, "alpha",
				0.8f, 1);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(translationAnimation, fadeInAnimation);
		// A duration set on the AnimatorSet overrides each child, so both animations last 100 ms.
		animatorSet.setDuration(100);
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

		AnimatorSet resultSet = new AnimatorSet();
		resultSet.play(animatorSet);
		return resultSet;
	}

	/**
	 * View slides a given a distance along the x axis, and rotates to -90
	 * degrees
	 * 
	 * @param view
	 *            object to animate
	 * @param distance
	 *            to move in x axis
	 * @return animation set
	 */
	public static AnimatorSet rotateAndSlide(View view, float distance) {
		// With a single value, the rotation runs from the view's current rotation to -90.
		ObjectAnimator rotationAnimation = ObjectAnimator.ofFloat(view,
				"rotation", -90);
		ObjectAnimator translationAnimation = ObjectAnimator.ofFloat(view,
				"translationX", 0, distance);
		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(rotationAnimation, translationAnimation);
		// A duration of 0 makes the rotation and offset apply at once when the set starts.
		animatorSet.setDuration(0);
		return animatorSet;
	}

	/**
	 * View fades out in a given duration
	 * 
	 * @param view
	 *            object to animate
	 * @param duration
	 *            set with this parameter
	 * @return animation set
	 */
	public static AnimatorSet fadeOut(View view, long duration) {
		// The alpha always starts from 1, so a partly faded view jumps to fully opaque first.
		ObjectAnimator fadeInAnimation = ObjectAnimator.ofFloat(view, "alpha",
				1f, 0f);

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(fadeInAnimation);
		animatorSet.setDuration(duration);
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

		AnimatorSet resultSet = new AnimatorSet();
		resultSet.playSequentially(animatorSet);
		return resultSet;
	}

	/**
	 * Icon does a bounce effect, appearing first slightly scaled down and
	 * transparent and growing up to the original size, then after a pause
	 * grows up again while fading out
	 * 
	 * @param imageview
	 *            object to animate
	 * @return animation set
	 */
	public static AnimatorSet bounceIcon(ImageView imageview) {
		// First batch of animations
		ObjectAnimator scaleUp = ObjectAnimator.ofFloat(imageview, "scaleX",
				0.8f, 1.0f);
		ObjectAnimator scaleUp2 = ObjectAnimator.ofFloat(imageview, "scaleY",
				0.8f, 1.0f);
		ObjectAnimator animAlpha = ObjectAnimator.ofFloat(imageview, "alpha",
				0f, 1f);

		AnimatorSet firstSet = new AnimatorSet();
		firstSet.playTogether(scaleUp, scaleUp2, animAlpha);
		firstSet.setDuration(83);
		firstSet.setInterpolator(new AccelerateDecelerateInterpolator());

		// delay between batches animation
		ObjectAnimator delay = ObjectAnimator.ofFloat(imageview, "scaleX",
				1.0f, 1f);
		// The scaleX goes from 1 to 1 and changes nothing visible. It only holds the 1000 ms pause
		// between the batches.
		AnimatorSet separator = new AnimatorSet();
		separator.play(delay);
		separator.setDuration(1000);

		// Second batch of animations
		ObjectAnimator scaleDow2 = ObjectAnimator.ofFloat(imageview, "scaleX",
				1.0f, 1.5f);
		// The view ends at 1.5 scale and alpha 0. Nothing here restores it afterwards.
		ObjectAnimator scaleDown2 = ObjectAnimator.ofFloat(imageview, "scaleY",
				1.0f, 1.5f);

		ObjectAnimator animAlpha2 = ObjectAnimator.ofFloat(imageview, "alpha",
				1f, 0f);
		AnimatorSet secondSet = new AnimatorSet();
		secondSet.playTogether(scaleDow2, scaleDown2, animAlpha2);
		secondSet.setDuration(350);
		secondSet.setInterpolator(new AccelerateDecelerateInterpolator());

		AnimatorSet resultSet = new AnimatorSet();
		// The total run is about 83 + 1000 + 350 = 1433 ms.
		resultSet.playSequentially(firstSet, separator, secondSet);
		return resultSet;
	}

	/**
	 * Slides a view across the screen, from left to right in the x axis
	 * 
	 * @param view
	 *            object to animate
	 * @return animation set
	 */
	public static AnimatorSet slideAcross(View view) {
		// For example, left 20 and width 300 give translationX from 20 to 280.
		ObjectAnimator translationAnimation = ObjectAnimator.ofFloat(view,
				"translationX", view.getLeft(), view.getWidth() - view.getLeft());

		AnimatorSet animatorSet = new AnimatorSet();
		animatorSet.playTogether(translationAnimation);
		animatorSet.setDuration(100);
		animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());

		AnimatorSet resultSet = new AnimatorSet();
		resultSet.playSequentially(animatorSet);
		return resultSet;

	}
}
