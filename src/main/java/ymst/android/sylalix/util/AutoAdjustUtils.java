/*
 * Loads the fxcam native library at class initialisation, trying the default search path before a
 * fixed file path, and calls nativeCalculateLUT only when a cdf file exists.
 */
package ymst.android.sylalix.util;

import java.io.File;

public class AutoAdjustUtils {

    static {
        try {
            System.loadLibrary("fxcam");
        } catch (UnsatisfiedLinkError e) {
            System.load("/data/data/ymst.android.sylalix/lib/libfxcam.so");
        }
    }

    public static void calculateLUT(int ratio) {
        if ((new File("/data/data/ymst.android.sylalix/files/cdf")).exists()) {
            nativeCalculateLUT(ratio);
        } else {
            Logger.warn("SylaLix", "not found cdf");
        }
    }

    private static native void nativeCalculateLUT(int ratio);

}
