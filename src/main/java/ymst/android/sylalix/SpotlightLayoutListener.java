/*
 * One-time layout listener for the import coachmark. After layout, it sizes the spotlight's bottom
 * buffer from the bottom bar width and starts the coachmark animation. It also records
 * lastEventTime, which CoachmarkTouchListener's one-second check reads, and then unregisters
 * itself.
 */
package ymst.android.sylalix;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;

class SpotlightLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    TakePictureMain main;

    SpotlightLayoutListener(TakePictureMain main) {
        this.main = main;
    }

    @Override
    public void onGlobalLayout() {
        LinearLayout layout = ((LinearLayout) main.coachmarkOverlay.findViewById(R.id.social_coachmark_spotlight_bottom_buffer));
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        Drawable cornerImage = main.getResources().getDrawable(R.drawable.coarchmark_spotlight_frame_64dp_bottom_right);
        int cornerHeight = cornerImage.getIntrinsicHeight();
        int barWidth = main.getBottomBarWidth();
        // Half of what is left once the corner image's height is taken away; for example, a 720 px
        // bar and a 64 px corner give (720 - 64) / 2 = 328.
        layoutParams.width = (barWidth - cornerHeight) / 2;
        layout.setLayoutParams(layoutParams);
        this.main.animateCoachmark();
        this.main.lastEventTime = System.currentTimeMillis();

        // Removed after the first call, so later layouts neither resize the buffer nor restart the
        // animation.
        this.main.coachmarkTextbox.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
