/*
 * Waits for a view Animation on a crouton to end, then posts a CroutonRemoveRunnable to the
 * activity's handler, which detaches the crouton from its layout.
 */
package ymst.android.sylalix;

import android.view.animation.Animation;
import android.widget.LinearLayout;

import ymst.android.sylalix.view.CroutonView;

class CroutonRemoveListener implements Animation.AnimationListener {
    final SocialTimelineActivity activity;
    final LinearLayout layout;
    final CroutonView view;

    CroutonRemoveListener(final SocialTimelineActivity activity, final LinearLayout layout, final CroutonView view) {
        this.activity = activity;
        this.layout = layout;
        this.view = view;
    }

    @Override
    public void onAnimationEnd(final Animation animation) {
        // Posting moves the removal out of the animation callback and into a later turn of the
        // handler's queue.
        activity.handler.post(new CroutonRemoveRunnable(this));
    }

    @Override
    public void onAnimationRepeat(final Animation animation) {
    }

    @Override
    public void onAnimationStart(final Animation animation) {
    }

}
