/*
 * Handles touches on the import coachmark overlay of TakePictureMain. Touches inside the
 * highlighted view or the import button return false so they pass on. A touch on the import button
 * also removes the overlay and records the coachmark as seen. Any other press fades the overlay
 * out, but only once at least a second has passed since lastEventTime. Every touch that is not let
 * through is consumed.
 */
package ymst.android.sylalix;

import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

import com.nineoldandroids.animation.AnimatorSet;

import ymst.android.sylalix.util.ViewAnimations;

class CoachmarkTouchListener implements View.OnTouchListener {
    TakePictureMain main;
    /**
     * The highlighted view whose on-screen bounds let touches through the overlay.
     */
    View view;

    CoachmarkTouchListener(TakePictureMain main, View view) {
        this.main = main;
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean consumed = true;
        if (v != null) {
            // Gives the event to the view's own touch handling before anything below decides what
            // to do with it.
            v.onTouchEvent(event);
        }

        View touched = v;
        switch(touched.getId()) {
        case R.id.social_coachmark_overlay_for_import_root:
            // Filled with the global visible bounds of the highlighted view and the import button.
            Rect r0 = new Rect();
            Rect r1 = new Rect();
            this.view.getGlobalVisibleRect(r0);
            this.main.importButton.getGlobalVisibleRect(r1);

            if (r0.contains((int)event.getX(), (int)event.getY())) {
                return false;
            }

            if (r1.contains((int)event.getX(), (int)event.getY())) {
                // Tapping the import button removes the overlay at once, with no fade and no
                // one-second wait.
                this.main.previewRoot.removeView(this.main.coachmarkOverlay);
                if (this.main.prefs != null) {
                    SharedPreferences.Editor editor = this.main.prefs.edit();
                    editor.putBoolean("social_coachmark_for_import", true);
                    editor.commit();
                }

                return false;
            }

            switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The fade animator is built on every press but is started only if the timing
                // check below passes.
                AnimatorSet animatorSet = ViewAnimations.fadeOut(this.main.coachmarkOverlay, 200L);
                animatorSet.addListener(new CoachmarkAnimatorListener(this));
                // Only dismiss once the coachmark has been visible for at least a second
                if (this.main.lastEventTime != -1L) {
                    // For example, a press 600 ms after lastEventTime gives 600 < 1000 and is
                    // ignored, while a press at 1200 ms starts the 200 ms fade. A value of -1
                    // never starts it.
                    long min = System.currentTimeMillis() - this.main.lastEventTime;
                    if (min < 1000L) {
                        break;
                    }
                } else {
                    break;
                }

                animatorSet.start();
                break;
            }

            break;
        }

        // Consumed touches include presses ignored by the timer, so the overlay blocks them from
        // the views beneath.
        return consumed;
    }
}
