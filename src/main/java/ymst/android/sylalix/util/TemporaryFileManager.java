/*
 * Creates uniquely named empty JPEG files in a hidden folder on external storage, making the
 * folder on demand.
 */
package ymst.android.sylalix.util;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.Random;

/**
 * Manages creating temporary image files
 */
public final class TemporaryFileManager {

	private static final String TMP_FILE = "tmp%d.jpg";
	private static final File TMP_DIR = new File(Environment.getExternalStorageDirectory(), ".SylaLixTmp");

	private TemporaryFileManager() { }

	/**
	 * Picks random names such as tmp-42.jpg (negative numbers included) until none exists, then
	 * creates the file; synchronized so two threads here cannot claim the same name. If creation
	 * fails, the error is logged and the file is still returned.
	 */
	public static synchronized File createTemporaryFile() {
		final Random rand = new Random();
		File tempFile;
		do {
			tempFile = new File(getDirectory(), String.format(Locale.US, TMP_FILE, rand.nextInt()));
		} while (tempFile.exists());

		try {
			tempFile.createNewFile();
		} catch (IOException e) {
			Log.e(e);
		}

		return tempFile;
	}

	public static File getDirectory() {
		// If the folder is missing and mkdir fails, the path is deleted and mkdir is tried once
		// more; neither result is checked.
		if (!TMP_DIR.exists() && !TMP_DIR.mkdir()) {
			TMP_DIR.delete();
			TMP_DIR.mkdir();
		}
		return TMP_DIR;
	}
}
