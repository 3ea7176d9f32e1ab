/*
 * Handles the accept button of the camera-button dialog: it stores true for that preference and
 * logs the choice. Unlike the decline handler, it leaves the camera screen open.
 */
package ymst.android.sylalix;

import android.content.DialogInterface;

import ymst.android.sylalix.util.FlurryUtils;

class CameraButtonYesClickListener implements DialogInterface.OnClickListener {
	CameraButtonYesClickListener(TakePictureMain main) {
		this.main = main;
	}

	final TakePictureMain main;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        main.prefs.edit().putBoolean("launch_sylalix_using_camera_button", true).commit();
        FlurryUtils.logDeprecatedEvent(main, "Clicks", "Button", "ACTION_CAMERA_BUTTON", "ACTION_ASK_USER_CAMERA_BUTTON_SETTING_YES", 0);
    }
}
