/*
 * Switches between the front and back camera on each click by saving the inverse of the current
 * front-camera state and then restarting the preview.
 */
package ymst.android.sylalix;

import android.view.View;

import ymst.android.sylalix.util.FlurryUtils;

class CameraToggleClickListener implements View.OnClickListener {
	CameraToggleClickListener(TakePictureMain main) {
		this.main = main;
	}

	final TakePictureMain main;

    @Override
    public void onClick(View v) {
        FlurryUtils.logDeprecatedEvent(main, "Clicks", "Button", "main-inouttoggle", null, 0);
        main.prefs.edit().putBoolean("is_front_camera", !main.isFrontCamera()).commit();
        main.restartPreview();
    }
}
