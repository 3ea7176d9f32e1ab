/*
 * Animates a LinearLayout's height from the crouton view's current height down to zero by
 * rewriting the layout's height parameter on each frame and then requesting a layout pass.
 */
package ymst.android.sylalix;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import ymst.android.sylalix.view.CroutonView;

class CroutonCollapseAnimation extends Animation {
    final SocialTimelineActivity activity;
    final CroutonView view;
    final LinearLayout layout;

    CroutonCollapseAnimation(final SocialTimelineActivity activity, final CroutonView view, final LinearLayout layout) {
        this.activity = activity;
        this.view = view;
        this.layout = layout;
    }

    @Override
    protected void applyTransformation(final float interpolatedTime, final Transformation t) {
        final int heightDelta = view.getHeight();

        final ViewGroup.LayoutParams params = layout.getLayoutParams();
        // The height is read again from the view every frame. Example: a 120-pixel view at
        // interpolated time 0.25 gives 120 - 30 = 90, and at 1.0 gives 0.
        params.height = heightDelta - (int) (heightDelta * interpolatedTime);
        layout.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }

}
