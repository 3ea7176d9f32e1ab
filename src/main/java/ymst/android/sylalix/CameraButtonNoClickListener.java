/*
 * Handles the decline button of the camera-button dialog: it stores false for that preference,
 * logs the choice, then closes the camera screen.
 */
package ymst.android.sylalix;

import android.content.DialogInterface;

import ymst.android.sylalix.util.FlurryUtils;

class CameraButtonNoClickListener implements DialogInterface.OnClickListener {
	CameraButtonNoClickListener(TakePictureMain main) {
		this.main = main;
	}

	final TakePictureMain main;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        main.prefs.edit().putBoolean("launch_sylalix_using_camera_button", false).commit();
        FlurryUtils.logDeprecatedEvent(main, "Clicks", "Button", "ACTION_CAMERA_BUTTON", "ACTION_ASK_USER_CAMERA_BUTTON_SETTING_NO", 0);
        // The choice is committed before the screen is finished.
        main.finish();
    }
}
