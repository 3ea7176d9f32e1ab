/*
 * Creates uniquely named, empty .jpg files in a dot-named folder on external storage, making the
 * folder on demand.
 */
package ymst.android.sylalix.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Random;

public final class TempFileUtils {
    private static final File tempDirectory = new File(Environment.getExternalStorageDirectory(), ".SylaLixTmp");
    
    /**
     * Synchronized so that two callers in this process can't choose the same name between the
     * exists check and createNewFile. Names follow tmp<random int>.jpg, and the file is returned
     * even if creating it failed.
     */
    public static synchronized File createTempImageFile() {
        final Random rand = new Random(); 
        File tempFile;
        do {
            tempFile = new File(getTempDirectory(), String.format(Locale.US, "tmp%d.jpg", rand.nextInt()));
        }
        while (tempFile.exists());

        try {
            tempFile.createNewFile(); 
        }
        catch (IOException e) {
            AppLog.logError(e);
        }
        return tempFile;
    }
    
    public static File getTempDirectory() {
        if (!tempDirectory.exists()) {
            boolean success = tempDirectory.mkdir();
            // If mkdir fails, whatever sits at the path is deleted and mkdir is tried once more,
            // which covers a plain file occupying the name.
            if (!success) {
                tempDirectory.delete();
                tempDirectory.mkdir();
            }
        }
        return tempDirectory;
    }
    
}
