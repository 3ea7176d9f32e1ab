/*
 * Handles a tap on a crouton's dismiss control in two stages. It first pins the body's height to
 * the header's current height. Then it either fades the header out over 350 ms, leaving
 * CroutonDismissAnimatorListener to remove the header and start the body animation, or, if the
 * header is not visible, removes it and starts the body animation at once. Nothing animates while
 * the container has no children.
 */
package ymst.android.sylalix;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.nineoldandroids.animation.AnimatorSet;

import ymst.android.sylalix.util.ViewAnimations;
import ymst.android.sylalix.view.CroutonView;

class CroutonDismissClickListener implements View.OnClickListener {
    final SocialTimelineActivity activity;
    final LinearLayout header;
    final LinearLayout body;
    final CroutonView crouton;
    final Animation animation;
    final LinearLayout container;

    CroutonDismissClickListener(final SocialTimelineActivity activity, final LinearLayout header, final LinearLayout body, final CroutonView crouton,
            final Animation animation, final LinearLayout container) {
        this.activity = activity;
        this.header = header;
        this.body = body;
        this.crouton = crouton;
        this.animation = animation;
        this.container = container;
    }

    @Override
    public void onClick(final View v) {
        final int headerHeight = header.getHeight();
        ViewGroup.LayoutParams params = body.getLayoutParams();
        params.height = headerHeight;
        body.requestLayout();
        // A null view still gets the height pin above, but no animation starts.
        if (v == null) {
            return;
        }

        final AnimatorSet set = ViewAnimations.fadeOut(header, 350);
        set.addListener(new CroutonDismissAnimatorListener(this));

        if (container.getChildCount() > 0) {
            final int headerVisibility = header.getVisibility();
            if (headerVisibility == View.VISIBLE) {
                set.start();
            } else {
                crouton.removeView(header);
                animation.setDuration(37 * 2 + 9);
                body.startAnimation(animation);
            }
        }
    }
}
