/*
 * Implements the camera helper for the oldest API levels, where a single camera is assumed and
 * Camera.open takes no id. The two size finders keep only supported sizes whose ratio is 4:3
 * within 0.001. The preview finder picks the height closest to the display's shorter side; the
 * picture finder picks a width based on the window width, with fallbacks when nothing matches.
 * Flash and focus queries return null or false when the parameters are null.
 */
package ymst.android.sylalix.util;

import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.Size;
import android.view.Display;

import java.util.Iterator;
import java.util.List;

class CameraCompatEclair extends CameraCompat {

    @Override
    public int getCameraCount() {
        return 1;
    }

    @Override
    public Size getOptimalPreviewSize(final Activity activity, final Parameters parameters) {
        Size optimalSize = null;
        if (null == parameters || null == activity) {
            return null;
        }
        // Starting at the largest double means the first 4:3 size always becomes the initial
        // candidate.
        double minDiff = Double.MAX_VALUE;
        final Display display = activity.getWindowManager().getDefaultDisplay();
        
        int height;
        // match against the shorter side of the display
        int minLength = Math.min(display.getHeight(), display.getWidth());
        // If the shorter side comes out zero or negative, the raw display height is used as the
        // target instead.
        height = minLength > 0 ? minLength : display.getHeight();
        // The current preview size becomes the result when no supported size is 4:3.
        optimalSize = parameters.getPreviewSize();
        
        List<Size> sizes = parameters.getSupportedPreviewSizes();
        Size mainSize = null;
        // A null list returns null, even though the current preview size was already read.
        if (sizes == null) {
            return null;
        }

        // 4:3
        double targetRatio = 4.0 / 3.0;
        
        for (Size size : sizes) {
            double ratio = (double) size.width / size.height;
            AppLog.logInfo("getOptimalPreviewSize: searching.. h=" + size.height + ", w=" + size.width);
            // Example: 640x480 gives 1.3333 and passes; 800x480 gives 1.6667 and is skipped.
            if (Math.abs(ratio - targetRatio) > 0.001)
                continue;
            // Strict less-than keeps the earlier size on ties. Example: with a 720-pixel target,
            // heights 480 and 960 both differ by 240, so whichever is listed first wins.
            if (Math.abs(size.height - height) < minDiff) {
                mainSize = size;
                minDiff = Math.abs(size.height - height);
            }
        }
        
        if (mainSize == null) {
            AppLog.logVerbose("No preview size match the aspect ratio");
        }
        else {
            optimalSize = mainSize;
        }
        
        if (optimalSize == null) {
            AppLog.logInfo("getOptimalPreviewSize: optimal preview size cannot be determined");
        }
        else {
            AppLog.logInfo("getOptimalPreviewSize: optimal size is h=" + optimalSize.height + ", w=" + optimalSize.width);
        }
        return optimalSize;
    }

    @Override
    public Size getOptimalPictureSize(final Parameters params, final int windowWidth) {
        Size optimalSize = null;
        int width = windowWidth;
        int minWidth = 0;
        int minHeight = 0;

        if (params == null) {
            return optimalSize;
        }

        AppLog.logInfo("targetWidth=" + width);

        List<Size> sizes = params.getSupportedPictureSizes();
        if (sizes == null) {
            return optimalSize;
        }

        // 4:3
        double targetRatio = 4.0 / 3.0;

        for (Size size : sizes) {
            int h = size.height;
            int w = size.width;

            AppLog.logInfo("getOptimalPictureSize: searching.. h=" + h + ", w=" + w);

            double ratio = (double) w / h;
            if (Math.abs(ratio - targetRatio) > 0.001)
                continue;
 
            // While the best width is below windowWidth, any wider 4:3 size replaces it. Once it
            // reaches windowWidth, only a narrower size that is still at least windowWidth
            // replaces it. The result is the smallest 4:3 width not below windowWidth, or the
            // widest 4:3 size if none reaches it. Example with windowWidth 1000 and widths 640,
            // 2048, 1280 in order: 640, then 2048, then 1280. With windowWidth 0 or less, nothing
            // is ever chosen here.
            if (minWidth >= width) {
                if (w < minWidth && w >= width) {
                    optimalSize = size;
                    minWidth = w;
                    minHeight = h;
                }
            } 
            else {
                if (w > minWidth) {
                    optimalSize = size;
                    minWidth = w;
                    minHeight = h;
                }
            }
        }

        // Reached when no size is 4:3, or when windowWidth is zero or less. It picks the largest
        // pixel area regardless of ratio, keeping the first size on ties.
        if (optimalSize == null) {
            AppLog.logInfo("failed to search optimal picture size. use max size");
            int maxPixels = 0;
            for (Size size : sizes) {
                int h = size.height;
                int w = size.width;
                AppLog.logInfo("getOptimalPictureSize: searching biggest size.. h=" + h + ", w=" + w);
                if (h * w > maxPixels) {
                    maxPixels = h * w;
                    optimalSize = size;
                }
            }
        }
        
        if (optimalSize == null) {
            AppLog.logInfo("getOptimalPictureSize: optimal picture size cannot be determined");
        }
        else {
            AppLog.logInfo("getOptimalPictureSize: determined size is h=" + optimalSize.height + ", w=" + optimalSize.width);
        }

        return optimalSize;
    }

    @Override
    @SuppressWarnings("deprecation")
    public Camera openCamera(int cameraId) {
        // cameraId is ignored and the no-argument Camera.open is always used.
        AppLog.logInfo("CameraId != 1. not supported in Eclair/Froyo");
        return Camera.open();
    }

    @Override
    public List<String> getSupportedFlashModes(final Camera.Parameters params) {
        if (null == params) {
            return null;
        }

        return params.getSupportedFlashModes();
    }

    @Override
    public boolean isFocusModeSupported(final Camera.Parameters params, final String focusMode) {
        boolean isFocuseMode = false;

        if (null == params) {
            return false;
        }

        List<String> ls = params.getSupportedFocusModes();
        if (null == ls) {
            AppLog.logInfo("isThisFocusModeSupported: ls is null");
            return false;
        }

        // Scans the whole list without stopping early; the result is true if any entry equals
        // focusMode, so a null focusMode gives false.
        Iterator<String> it = ls.iterator();
        while (it.hasNext()) {
            String s = (String) it.next();
            if (s.equals(focusMode)) {
                isFocuseMode = true;
            }
        }

        return isFocuseMode;
    }

    @Override
    public String getFlashMode(final Camera.Parameters params) {
        if (params == null) {
            return null;
        }

        return params.getFlashMode();
    }

    @Override
    public String getFocusMode(final Camera.Parameters params) {
        if (params == null) {
            return null;
        }

        AppLog.logInfo("getFocusMode = " + params.getFocusMode());
        return params.getFocusMode();
    }
}
