/*
 * Static helpers for media storage, with no state.
 */
package ymst.android.sylalix.util;

import java.io.File;
import java.util.Locale;

/**
 * Media storage lookups.
 */
public final class StorageUtil {

    private StorageUtil() {
    }

    /**
     * The MediaStore bucket id of a folder: the hash of its lower-cased path, which SaveImageTask
     * stores with each photo. A trailing slash doesn't count, e.g. "/sdcard/SylaLix/" gives the id
     * of "/sdcard/SylaLix".
     */
    public static String getBucketId(final String path) {
        // Locale.US keeps lower-casing independent of the device locale, so the same path always
        // gives the same id.
        return String.valueOf(new File(path).getPath().toLowerCase(Locale.US).hashCode());
    }
}
