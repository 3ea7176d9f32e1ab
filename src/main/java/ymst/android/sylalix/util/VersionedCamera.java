/*
 * Wraps android.hardware.Camera calls so callers get the same helper API on any SDK level, with
 * newInstence choosing the subclass at runtime. EclairCamera holds the shared logic: null-tolerant
 * parameter getters and aspect-ratio-based size selection fixed at 4:3. GingerBreadCamera
 * overrides only open and getNumberOfCameras to use the multi-camera API from level 9. Froyo,
 * Honeycomb and Ics subclasses add nothing, so they behave like their parents. Null
 * Camera.Parameters produce null or false instead of an exception.
 */
package ymst.android.sylalix.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.view.Display;

import java.util.List;

public abstract class VersionedCamera {
    /**
     * サポートしているバージョンを作成
     */
    public static VersionedCamera newInstence() {
        VersionedCamera ret = null;
        // Levels below 8 get Eclair, 8 gets Froyo, 9 and 10 get GingerBread, 11 to 13 get
        // Honeycomb, and 14 or higher get Ics; for example SDK 10 yields GingerBreadCamera, so
        // open(id) reaches Camera.open(int).
        if (android.os.Build.VERSION.SDK_INT < 8) {
            ret = new EclairCamera();
        } else if (android.os.Build.VERSION.SDK_INT < 9) {
            ret = new FroyoCamera();
        } else if (android.os.Build.VERSION.SDK_INT < 11) {
            ret = new GingerBreadCamera();
        } else if (android.os.Build.VERSION.SDK_INT <= 13) {
            ret = new HoneycombCamera();
        } else {
            ret = new IcsCamera();
        }
        return ret;
    }

    /**
     * メソッド
     */
    public abstract String getFlashMode(Camera.Parameters cp);

    public abstract List<String> getSupportedFlashModes(Camera.Parameters cp);

    public abstract int getNumberOfCameras();

    public abstract Camera open(int cameraId);

    public abstract String getFocusMode(Camera.Parameters cp);

    public abstract boolean isThisFocusModeSupported(Camera.Parameters cp, String focusMode);

    public abstract Size getOptimalPictureSize(Camera.Parameters cp, int targetWidth);

    public abstract Size getOptimalPreviewSize(Activity currentActivity, Camera.Parameters cp);

    /**
     * Eclair
     */
    private static class EclairCamera extends VersionedCamera {
        /**
         * Among 4:3 supported preview sizes, chooses the one whose height is closest to the
         * display's shorter side, falling back to the current preview size. Example: an 800x480
         * display gives targetHeight 480; 1280x720 is skipped (ratio 1.78), 640x480 has diff 0 and
         * beats 800x600 with diff 120.
         */
        public Size getOptimalPreviewSize(Activity currentActivity, Camera.Parameters cp) {
            if (null == cp || null == currentActivity)
                return null;
            Size ret = null;
            double targetRatio = (double) 4 / 3;
            double minDiff = Double.MAX_VALUE;
            Display display = currentActivity.getWindowManager().getDefaultDisplay();
            int targetHeight = Math.min(display.getHeight(), display.getWidth());
            // Guards against a zero or negative shorter side by using the raw height instead.
            if (targetHeight <= 0)
                targetHeight = display.getHeight();
            Size defaultSize = cp.getPreviewSize();
            List<Size> lcs = cp.getSupportedPreviewSizes();
            if (null == lcs)
                return null;
            for (Size cs : lcs) {
                double ratio = (double) cs.width / cs.height;
                Log.d("getOptimalPreviewSize: searching.. h=" + cs.height + ", w=" + cs.width);
                // A 0.001 tolerance around 1.3333 accepts only true 4:3 sizes such as 640x480 or
                // 2048x1536.
                if (Math.abs(ratio - targetRatio) > 0.001)
                    continue;
                // Strict less-than means that on equal distance the size listed first is kept.
                if (Math.abs(cs.height - targetHeight) < minDiff) {
                    ret = cs;
                    minDiff = Math.abs(cs.height - targetHeight);
                }
            }
            if (null == ret) {
                Log.w("No preview size match the aspect ratio");
                ret = defaultSize;
            }
            if (null == ret) {
                Log.d("getOptimalPreviewSize: optimal preview size cannot be determined");
            } else {
                Log.d("getOptimalPreviewSize: optimal size is h=" + ret.height + ", w=" + ret.width);
            }
            return ret;
        }

        /**
         * Among 4:3 sizes, the result is the smallest width that is at least targetWidth; until
         * one reaches the target, it grows toward the largest. Example with target 1000 and widths
         * 640, 2048, 1280: 640 is taken, then 2048, then 1280 replaces it because it is smaller
         * and still at least 1000.
         */
        public Size getOptimalPictureSize(Camera.Parameters cp, int targetWidth) {
            if (null == cp)
                return null;
            Log.d("targetWidth=" + targetWidth);
            Size ret = null;
            double targetRatio = (double) 4 / 3;
            int maxWidth = 0, maxHeight = 0;
            List<Size> lcs = cp.getSupportedPictureSizes();
            if (null == lcs)
                return null;
            for (Size cs : lcs) {
                int theight = cs.height;
                int twidth = cs.width;
                Log.d("getOptimalPictureSize: searching.. h=" + theight + ", w=" + twidth);
                double ratio = (double) twidth / theight;
                if (Math.abs(ratio - targetRatio) > 0.001)
                    continue;
                // With targetWidth zero or negative this branch is taken from the start and never
                // matches positive widths, so ret stays null and the largest-area fallback below
                // decides.
                if (maxWidth >= targetWidth) {
                    if (twidth < maxWidth && twidth >= targetWidth) {
                        maxWidth = twidth;
                        maxHeight = theight;
                        ret = cs;
                    }
                } else {
                    if (twidth > maxWidth) {
                        maxWidth = twidth;
                        maxHeight = theight;
                        ret = cs;
                    }
                }
            }
            // Reached with maxWidth and maxHeight still 0, so the first size of any ratio with
            // positive area is taken and then replaced by any larger area.
            if (null == ret) {
                Log.d("failed to search optimal picture size. use max size");
                for (Size cs : lcs) {
                    int theight = cs.height;
                    int twidth = cs.width;
                    Log.d("getOptimalPictureSize: searching biggest size.. h=" + theight + ", w=" + twidth);
                    if (theight * twidth > maxWidth * maxHeight) {
                        maxWidth = twidth;
                        maxHeight = theight;
                        ret = cs;
                    }
                }
            }
            if (null == ret) {
                Log.d("getOptimalPictureSize: optimal picture size cannot be determined");
            } else {
                Log.d("getOptimalPictureSize: determined size is h=" + ret.height + ", w=" + ret.width);
            }
            return ret;
        }

        public String getFlashMode(Camera.Parameters cp) {
            return (null == cp) ? null : cp.getFlashMode();
        }

        public List<String> getSupportedFlashModes(Camera.Parameters cp) {
            return (null == cp) ? null : cp.getSupportedFlashModes();
        }

        /**
         * Before level 9 only one camera is assumed.
         */
        public int getNumberOfCameras() {
            return 1;
        }

        /**
         * cameraId is ignored; the no-argument Camera.open() opens the default camera.
         */
        public Camera open(int cameraId) {
            Log.d("CameraId != 1. not supported in Eclair/Froyo");
            return Camera.open();
        }

        public String getFocusMode(Camera.Parameters cp) {
            if (null == cp)
                return null;
            Log.d("getFocusMode = " + cp.getFocusMode());
            return cp.getFocusMode();
        }

        /**
         * Scans every supported mode without stopping early; a null focusMode never matches, so
         * the result is false.
         */
        public boolean isThisFocusModeSupported(Camera.Parameters cp, String focusMode) {
            boolean ret = false;
            if (null == cp)
                return ret;
            List<String> ls = cp.getSupportedFocusModes();
            if (null == ls) {
                Log.d("isThisFocusModeSupported: ls is null");
                return ret;
            }
            for (String t : ls) {
                if (t.equals(focusMode))
                    ret = true;
            }
            return ret;
        }
    }

    /**
     * Froyo
     */
    private static class FroyoCamera extends EclairCamera {
    }

    /**
     * GingerBread
     */
    private static class GingerBreadCamera extends FroyoCamera {
        /**
         * Ids at or above the camera count fall back to camera 0; negative ids are passed to
         * Camera.open unchanged.
         */
        @TargetApi(9)
        public Camera open(int cameraId) {
            if (cameraId >= Camera.getNumberOfCameras()) {
                Log.d("cameraId >= numberOfCameras!");
                return Camera.open(0);
            }
            return Camera.open(cameraId);
        }

        @TargetApi(9)
        public int getNumberOfCameras() {
            return Camera.getNumberOfCameras();
        }
    }

    /**
     * Honeycomb
     */
    private static class HoneycombCamera extends GingerBreadCamera {
    }

    /**
     * ICS
     */
    private static class IcsCamera extends HoneycombCamera {
    }
}
