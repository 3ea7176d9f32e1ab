/*
 * Listens to the coachmark fade-out started by CoachmarkTouchListener. When the fade ends, it
 * removes the overlay from the preview root. If preferences exist, it also stores
 * social_coachmark_for_import as true, the same flag that is written when the import button is
 * tapped directly.
 */
package ymst.android.sylalix;

import android.content.SharedPreferences;

import com.nineoldandroids.animation.Animator;

class CoachmarkAnimatorListener implements Animator.AnimatorListener {
    CoachmarkTouchListener owner;

    CoachmarkAnimatorListener(CoachmarkTouchListener owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationCancel(Animator animator) {
    }

    @Override
    public void onAnimationEnd(Animator animator) {
        this.owner.main.previewRoot.removeView(this.owner.main.coachmarkOverlay);
        if (this.owner.main.prefs != null) {
            SharedPreferences.Editor editor = this.owner.main.prefs.edit();
            editor.putBoolean("social_coachmark_for_import", true);
            editor.commit();
        }
    }

    @Override
    public void onAnimationRepeat(Animator animator) {
    }

    @Override
    public void onAnimationStart(Animator animator) {
    }
}
