/*
 * Starts a fresh autofocus on each click: it clears the held-focus flag, resets the focus state to
 * zero, prepares the tone generator, then triggers the focus.
 */
package ymst.android.sylalix;

import android.view.View;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.FlurryUtils;

class TapToFocusClickListener implements View.OnClickListener {
	TapToFocusClickListener(TakePictureMain main) {
		this.main = main;
	}

	final TakePictureMain main;

    @Override
    public void onClick(View v) {
        FlurryUtils.logDeprecatedEvent(main, "Clicks", "Button", "main-taptofocus", null, 0);

        // Taps during a running focus are only logged, so a second request never overlaps the
        // first.
        if (main.afInProgress) {
            AppLog.logInfo("mOnScreenAfButtonListener: mIsAfProcessing=true");
            return;
        }

        main.focusHeld = false;
        main.afState = 0;
        main.initToneGenerator();
        main.doAutoFocus();
    }
}
