/*
 * Accepts files that ImageFileUtils judges to be JPEG and whose names start, ignoring case, with
 * external_image_, as getCacheFile names them.
 */
package com.sylalix.social.api;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

import ymst.android.sylalix.util.ImageFileUtils;

final class ExternalImageFileFilter implements FilenameFilter{
	 
    @Override
    public boolean accept(final File dir,
                          final String name) {

        return ImageFileUtils.isJpeg(new File(dir, name)) && name.toLowerCase(Locale.US).startsWith("external_image_");
    }
}
