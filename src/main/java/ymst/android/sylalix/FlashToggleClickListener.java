/*
 * Requests a flash mode change by raising a flag on the camera screen and then restarting the
 * preview. The flag is set before the restart so the restart can see it.
 */
package ymst.android.sylalix;

import android.view.View;

import ymst.android.sylalix.util.FlurryUtils;

class FlashToggleClickListener implements View.OnClickListener {
	FlashToggleClickListener(TakePictureMain main) {
		this.main = main;
	}

	final TakePictureMain main;

    @Override
    public void onClick(View v) {
        FlurryUtils.logDeprecatedEvent(main, "Clicks", "Button", "main-flashtoggle", null, 0);
        main.flashModeToggleRequested = true;
        main.restartPreview();
    }
}
