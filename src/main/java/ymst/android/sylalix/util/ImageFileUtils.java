/*
 * Static aliases over FileUtils: each method passes its arguments unchanged to one FileUtils
 * method and returns that method's result. Results, null handling and exceptions are therefore
 * FileUtils' own. No state is held, and the private constructor keeps the class from being
 * instantiated.
 */
package ymst.android.sylalix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.sylalix.api.v2.model.Files.MimeType;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * FileUtils under the names the live screens and requests call it by.
 */
public final class ImageFileUtils {

    private ImageFileUtils() {
    }

    public static File copyStreamToFile(final InputStream in, final File file) throws IOException {
        return FileUtils.saveToFile(in, file);
    }

    /**
     * The String overload exists beside the File one so that callers holding only a path need no
     * File of their own.
     */
    public static File copyStreamToFile(final InputStream in, final String path) throws IOException {
        return FileUtils.saveToFile(in, path);
    }

    public static boolean copyFile(final File src, final File dst) {
        return FileUtils.copy(src, dst);
    }

    public static boolean moveFile(final File src, final File dst) {
        return FileUtils.move(src, dst);
    }

    /**
     * Uri resolution and thumbnail loading need a Context, which is passed on to FileUtils as it
     * is.
     */
    public static File resolveFile(final Context context, final Uri uri) {
        return FileUtils.createFileInstanceWithUri(context, uri);
    }

    public static Bitmap loadThumbnail(final Context context, final Uri uri) {
        return FileUtils.createThumbnailBitmapFromUri(context, uri);
    }

    public static MimeType detectImageFormat(final String path) {
        return FileUtils.getMimeTypeFromFile(path);
    }

    public static boolean isJpeg(final File file) {
        return FileUtils.isJpegExtension(file);
    }

    public static boolean isAnimatedGif(final File file) {
        return FileUtils.isAnimatedGif(file);
    }
}
