// Stand-in for the maker's native image library (com.sylalix.darkroom), which can't be had: copies
// the named files from the app's assets folder "resource/" into a folder and remembers that folder
// as the effects' resources directory. It loads no native code.
package com.sylalix.darkroom;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DarkroomHelper {

	private static File resourcesDirectory;

	private DarkroomHelper() {
	}

	public static void extractResources(Context context, String[] fileNames, File directory) {
		if (!directory.exists()) {
			directory.mkdir();
		}
		byte[] buffer = new byte[8192];
		for (String name : fileNames) {
			try {
				InputStream in = context.getAssets().open("resource/" + name);
				OutputStream out = new FileOutputStream(new File(directory, name));
				try {
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
				} finally {
					in.close();
					out.close();
				}
			} catch (IOException e) {
				Log.w("DarkroomHelper", "cannot extract " + name, e);
			}
		}
		resourcesDirectory = directory;
	}

	/**
	 * @return the folder of the last extractResources, or null before it
	 */
	public static File getResourcesDirectory() {
		return resourcesDirectory;
	}

}
