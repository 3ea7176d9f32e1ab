/*
 * Second stage of a tagged crouton's dismissal. When the header fade-out ends, it removes the
 * header from the crouton and runs the parent CroutonTagDismissClickListener's body animation at
 * 83 ms.
 */
package ymst.android.sylalix;

import com.nineoldandroids.animation.Animator;

class CroutonTagDismissAnimatorListener implements Animator.AnimatorListener {
    final CroutonTagDismissClickListener parent;

    CroutonTagDismissAnimatorListener(final CroutonTagDismissClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onAnimationCancel(final Animator animation) {
    }

    @Override
    public void onAnimationEnd(final Animator animation) {
        parent.crouton.removeView(parent.header);
        parent.animation.setDuration(37 * 2 + 9);
        parent.body.startAnimation(parent.animation);
    }

    @Override
    public void onAnimationRepeat(final Animator animation) {
    }

    @Override
    public void onAnimationStart(final Animator animation) {
    }
}
