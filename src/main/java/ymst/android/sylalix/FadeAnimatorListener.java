/*
 * Ties overlayHeart's visibility to an animation: the heart is shown when the animation starts and
 * hidden when it ends or is cancelled, while repeats change nothing.
 */
package ymst.android.sylalix;

import android.view.View;

import com.nineoldandroids.animation.Animator;

class FadeAnimatorListener implements Animator.AnimatorListener {
    final SocialSharedPhotoActivity activity;

    FadeAnimatorListener(SocialSharedPhotoActivity socialSharedPhotoActivity) {
        this.activity = socialSharedPhotoActivity;
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
        this.activity.overlayHeart.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        this.activity.overlayHeart.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationCancel(Animator animator) {
        // Hidden here as well, so a cancelled run leaves the overlay gone whether or not an end
        // callback follows.
        this.activity.overlayHeart.setVisibility(View.GONE);
    }
}
