/*
 * Camera shutter callback whose only action is to log when the shutter fires.
 */
package ymst.android.sylalix;

import android.hardware.Camera;

import ymst.android.sylalix.util.AppLog;

class ShutterSoundCallback implements Camera.ShutterCallback {
    TakePictureMain main;

    ShutterSoundCallback(TakePictureMain main) {
        this.main = main;
    }

    @Override
    public void onShutter() {
        AppLog.logInfo("mShutterCallback onShutter");
    }
}
