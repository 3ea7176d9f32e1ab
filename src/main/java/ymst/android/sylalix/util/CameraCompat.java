/*
 * Picks a camera helper for the running Android API level and exposes camera queries through one
 * abstract type. create reads Build.VERSION.SDK_INT and chooses a separate implementation for each
 * of five ranges: below 8, exactly 8, 9 to 10, 11 to 13, and 14 or higher. Callers then use the
 * returned object for the camera count, opening a camera, preview and picture sizes, and flash and
 * focus modes.
 */
package ymst.android.sylalix.util;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.os.Build;

import java.util.List;

public abstract class CameraCompat {
    public static CameraCompat create() {
        int version = Build.VERSION.SDK_INT;
        if (version < 8) {
            return new CameraCompatEclair(); 
        } else if (version < 9) {
            return new CameraCompatFroyo();
        } else if (version < 11) {
            return new CameraCompatGingerbread();
        } else if (version <= 13) {
            return new BaseUtils();
        } else {
            return new ExtendedUtils();
        }
    }
    
    abstract public int getCameraCount();
    abstract public Size getOptimalPreviewSize(final Activity activity, final Parameters params);
    abstract public Size getOptimalPictureSize(final Parameters params, final int windowWidth);
    abstract public Camera openCamera(int cameraId);
    
    abstract public List<String> getSupportedFlashModes(final Camera.Parameters params);
    abstract public boolean isFocusModeSupported(final Camera.Parameters params, final String focusMode);
    abstract public String getFlashMode(final Camera.Parameters params);
    abstract public String getFocusMode(final Camera.Parameters params);
}
