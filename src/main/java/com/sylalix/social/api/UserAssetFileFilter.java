/*
 * Accepts any file name that starts with "user_assets_" in any letter case, such as
 * "User_Assets_x.jpg"; the directory argument is ignored.
 */
package com.sylalix.social.api;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;

final class UserAssetFileFilter implements FilenameFilter {

    @Override
    public boolean accept(File dir, String name) {
        return name.toLowerCase(Locale.US).startsWith("user_assets_");
    }

}
