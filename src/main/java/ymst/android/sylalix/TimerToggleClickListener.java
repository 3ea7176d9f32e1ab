/*
 * Cycles the self-timer on each click from off to 5 to 10 and back to off. It stores the value in
 * pendingShots and shows the matching button image.
 */
package ymst.android.sylalix;

import android.view.View;

import ymst.android.sylalix.util.FlurryUtils;

class TimerToggleClickListener implements View.OnClickListener {
	TimerToggleClickListener(TakePictureMain main) {
		this.main = main;
	}

	final TakePictureMain main;

    @Override
    public void onClick(View v) {
        FlurryUtils.logDeprecatedEvent(main, "Clicks", "Button", "main-timer", null, 0);
        if (main.pendingShots == 0) {
            main.pendingShots = 5;
            main.timerButton.setImageResource(R.drawable.action_bar_button_image_timer_5sec_rotated);
        }
        else if (main.pendingShots == 5) {
            main.pendingShots = 10;
            main.timerButton.setImageResource(R.drawable.action_bar_button_image_timer_10sec_rotated);
        }
        else {
            main.pendingShots = 0;
            main.timerButton.setImageResource(R.drawable.action_bar_button_image_timer_off_rotated);
        }
    }
}
