/*
 * Uses the multi-camera API from level 9 on for both the camera count and opening a camera by id.
 */
package ymst.android.sylalix.util;

import android.annotation.TargetApi;
import android.hardware.Camera;

@TargetApi(9)
class CameraCompatGingerbread extends CameraCompatFroyo {

    @Override
    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    @Override
    public Camera openCamera(int cameraId) {
        // An id past the last camera falls back to camera 0; negative ids are passed through
        // unchanged.
        if (cameraId >= Camera.getNumberOfCameras()) {
            AppLog.logInfo("cameraId >= numberOfCameras!");
            return Camera.open(0);
        } else {
            return Camera.open(cameraId);
        }
    }
}
