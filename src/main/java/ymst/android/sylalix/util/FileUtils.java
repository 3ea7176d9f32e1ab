/*
 * File helpers for the app: saving an input stream, and copying, moving and locating files;
 * mapping a content or file Uri to a File and decoding a scaled-down thumbnail from it; and
 * inspecting images for their MIME type or for several GIF frames. createThumbnailBitmapFromUri
 * reuses createFileInstanceWithUri and BitmapUtils.getImageDimension, and move falls back on copy
 * when a rename fails. Every method is static, and the class cannot be instantiated.
 */
package ymst.android.sylalix.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.sylalix.api.v2.model.Files;
import com.sylalix.darkroom.model.Dimension;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.Locale;

import ymst.android.sylalix.R;

/**
 * ファイル関係のユーティリティ
 */
public final class FileUtils {

    /**
     * Private, so the class serves only as a holder of static methods.
     */
    private FileUtils() {
        // empty
    }

    /**
     * InputStream型をFile型に変換する
     * @param in InputStream型
     * @param file File型(ファイル名指定)
     * @return File型
     * @throws IOException   IO例外
     */
    public static File saveToFile(InputStream in, File file) throws IOException {

        // With a null file nothing is written, the input stream is left open and null is returned;
        // otherwise the same file object is returned after the copy.
        File resultFile = file;
        // Exceptions are held here so that every stream is closed in the finally block before the
        // failure is logged and rethrown to the caller.
        IOException exception = null;
        FileChannel outChannel = null;
        FileLock lock = null;

        InputStreamReader inReader = null;
        BufferedReader buffer = null;
        FileOutputStream out = null;

        if (file == null) {
            Log.e("file null"); //$NON-NLS-1$
            resultFile = null;
        } else {
            try {
                // Creates the file or truncates an existing one; a missing parent directory
                // surfaces as FileNotFoundException.
                out = new FileOutputStream(file);

                inReader = new InputStreamReader(in, "UTF-8"); //$NON-NLS-1$
                buffer = new BufferedReader(inReader);

                outChannel = out.getChannel();
                // An exclusive lock covers the whole output file while bytes are copied; threads
                // of this process take turns on the file's path, as BitmapUtils.decodeFile does.
                // It is released before the streams are closed.
                synchronized (file.getAbsolutePath().intern()) {
                    lock = outChannel.lock(0L, Long.MAX_VALUE, false);
                    try {
                        int len;
                        byte[] buf = new byte[1024];
                        // Raw bytes are copied from in, in chunks of up to 1024 bytes, so binary
                        // data passes through unchanged.
                        while ((len = in.read(buf)) != -1) {
                            out.write(buf, 0, len);
                        }
                    } finally {
                        lock.release();
                    }
                }
            } catch (FileNotFoundException e) {
                exception = e;
            } catch (IOException e) {
                exception = e;
            } finally {
                if (lock != null) {
                    try {
                        lock.release();
                    } catch (Throwable th) { // NOPMD
                        // ignore
                    }

                }
                StreamUtils.autoClose(inReader);
                // The caller's input stream is closed here too, so it cannot be read again after
                // this method returns.
                StreamUtils.autoClose(in);
                StreamUtils.autoClose(out);
                StreamUtils.autoClose(buffer);
            }
            if (exception != null) {
                Log.e(exception);
                throw exception;
            }
        }
        return resultFile;
    }

    /**
     * InputStream型をFile型に変換する
     * @param in InputStream型
     * @param path 保存先
     * @return File型
     * @throws IOException IO例外
     */
    public static File saveToFile(InputStream in, String path) throws IOException {
        // new File throws NullPointerException for a null path; otherwise the File overload does
        // all the work.
        File file = new File(path);
        return saveToFile(in, file);
    }

    /**
     * ファイルコピー
     * @param src ファイル
     * @param dst 保存先
     * @return 成功(true)、失敗(false)
     */
    public static boolean copy(File src, File dst) {
        FileInputStream inStream = null;
        FileOutputStream outStream = null;
        FileChannel inChannel = null;
        FileChannel outChannel = null;
        try {
            inStream = new FileInputStream(src.toString());
            outStream = new FileOutputStream(dst.getPath());
            inChannel = inStream.getChannel();
            outChannel = outStream.getChannel();
            // A single transferTo call is made; if it moves fewer bytes than the source size, the
            // copy is reported as failed rather than retried.
            long transBytes = inChannel.transferTo(0, inChannel.size(), outChannel);
            if (inChannel.size() != transBytes) {
                return false;
            }
        } catch (FileNotFoundException e) {
            Log.e(e);
            return false;
        } catch (IOException e) {
            Log.e(e);
            return false;
        } finally {
            // Channels and streams are closed in every outcome, including the early false returns.
            StreamUtils.autoClose(inChannel);
            StreamUtils.autoClose(outChannel);
            StreamUtils.autoClose(inStream);
            StreamUtils.autoClose(outStream);
        }
        return true;
    }

    /**
     * ファイル移動
     * @param src ファイル
     * @param dst 保存先
     * @return 成功(true)、失敗(false)
     */
    public static boolean move(File src, File dst) {
        if (src == null || dst == null) {
            return false;
        }
        // An existing destination is deleted first; if that fails, nothing is moved.
        if (dst.exists()) {
            if (!dst.delete()) {
                Log.d("failed to delete: " + dst.getName());
                return false;
            }

        }
        // renameTo can fail, for example across file systems, in which case the content is copied
        // and the source deleted afterwards.
        if (!src.renameTo(dst)) {
            if (!FileUtils.copy(src, dst)) {
                Log.d("failed to move");
                return false;
            } else {
                src.delete();
            }
        }
        return true;
    }

    /**
     * ExternalStorage上の特定のdirectoryにあるファイルの絶対パスを取得
     * @param dir directory
     * @param fileName Fileの場所(ファイル名)
     * @return ファイルパス
     */
    public static String getAbsolutePath(String dir, String fileName) {
        // Resolves dir and then fileName under the external storage root; for example, dir
        // "Pictures" and name "a.jpg" give "<root>/Pictures/a.jpg". Nothing is created or checked
        // for existence.
        File externalStorage = Environment.getExternalStorageDirectory();
        File f = new File(new File(externalStorage, dir), fileName);
        return f.getAbsolutePath();
    }

    /**
     * 拡張子の取得
     * 
     * @param file 拡張子を取得するファイル
     * @return ファイルの拡張子
     */
    public static String getExtension(File file) {
        final String path = file.getPath();
        // The last dot in the whole path is used, so "photo.JPG" yields "jpg" and a path with no
        // dot yields null; Locale.US keeps the lowercasing independent of the device language.
        final int pos = path.lastIndexOf("."); //$NON-NLS-1$
        String extension = null;
        if (pos >= 0) {
            extension = path.substring(pos + 1).toLowerCase(Locale.US);
        }
        return extension;
    }

    /**
     * JPEGの拡張子かどうかを判定する. null の場合は JPEG とみなす.
     * 
     * @param file 判定するファイル
     * @return true: JPEG / false: 非JPEG
     */
    public static boolean isJpegExtension(File file) {
        String extension = FileUtils.getExtension(file);
        // A file without any dot counts as JPEG, so only a path whose extension is something else,
        // such as "png", returns false.
        return extension == null ||
                extension.equals("jpg") || extension.equals("jpeg"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * File型をUri型から取得する
     * @param context コンテキスト
     * @param uri Uri型
     * @return File型
     */
    public static File createFileInstanceWithUri(Context context, Uri uri) {

        File file = null;

        // Returns null for a null Uri, a missing scheme or any scheme other than content and file;
        // each case is only logged.
        if (uri == null) {
            Log.i("uri is null");
        } else {
            final String scheme = uri.getScheme();
            if (scheme == null) {
                Log.i("uri scheme is null");
            } else if (scheme.equals(ContentResolver.SCHEME_CONTENT)) {
                file = createFileInstanceWithContentUri(context, uri);
            } else if (scheme.equals(ContentResolver.SCHEME_FILE)) {
                file = createFileInstanceWithFileUri(uri);
            } else {
                Log.e("Unsupported scheme: " + scheme);
            }
        }
        return file;
    }

    private static File createFileInstanceWithContentUri(Context context, Uri uri) {
        File file = null;
        // Queries every column and reads the media DATA column of the first row. Null results when
        // there is no cursor, no rows, no such column or a null value, and the cursor is closed
        // whenever one was returned.
        Cursor c = context.getContentResolver().query(uri, null, null, null, null);
        if (c != null) {
            if (c.moveToFirst()) {
                int idx = c.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (idx != -1) {
                    String path = c.getString(idx);
                    if (path != null) {
                        file = new File(path);
                    }
                }
            }
            c.close();
        }
        return file;
    }

    private static File createFileInstanceWithFileUri(Uri uri) {
        File file;
        try {
            // The Uri text is parsed as a java.net.URI so that File can take it; a syntax error is
            // logged and yields null.
            file = new File(new URI(uri.toString()));
        } catch (URISyntaxException e) {
            Log.e(e);
            file = null;
        }
        return file;
    }

    /**
     * Uri型サムネール画像をBitmap型から取得する
     * @param uri    Uri型
     * @param context コンテキスト
     * @return Bitmap型サムネール画像
     */
    public static Bitmap createThumbnailBitmapFromUri(Context context, Uri uri) {

        Bitmap bitmap = null;
        File file = null;

        // If either argument is null, the method returns null without decoding anything.
        if (uri != null && context != null) {
            // The target size in pixels comes from dimension resources and is used only to pick
            // the sampling factor, not as an exact output size.
            final int requireWidth = context.getResources()
                    .getDimensionPixelSize(R.dimen.editor_small_thumbnail_width);
            final int requireHeight = context.getResources()
                    .getDimensionPixelSize(R.dimen.editor_small_thumbnail_height);

            if (uri.getScheme() == null) {
                return null;
            } else if (uri.getScheme().startsWith(ContentResolver.SCHEME_CONTENT)) {
                try {
                    // For a content Uri, the last path segment is taken as the media ID of a
                    // ready-made mini thumbnail. A non-numeric segment throws, is caught and
                    // logged, and the method then falls back to decoding the file behind the Uri.
                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(
                            context.getContentResolver(),
                            Long.valueOf(uri.getLastPathSegment()), // ID
                            MediaStore.Images.Thumbnails.MINI_KIND,
                            null);
                } catch (Exception e) {
                    Log.e(e);
                }
                if (bitmap != null) {
                    return bitmap;
                }
                file = createFileInstanceWithUri(context, uri);
                if (file == null) {
                    return null;
                }
            } else if (uri.getScheme().startsWith(ContentResolver.SCHEME_FILE)) {
                try {
                    file = new File(new URI(uri.toString()));
                } catch (URISyntaxException e) {
                    Log.e(e);
                }
                if (file == null) {
                    return null;
                }
            } else {
                return null;
            }

            final Dimension dimension = BitmapUtils.getImageDimension(file);
            Log.d(String.format(Locale.US, "%dx%d to %dx%d",
                    dimension.getWidth(), dimension.getHeight(),
                    requireWidth, requireHeight));

            // Images no larger in area than the target are decoded at full size. Larger ones are
            // sampled by the mean of the width and height ratios; for example, 1600x1200 into
            // 100x75 gives (16 + 16) / 2 = 16.
            if (dimension.getWidth() * dimension.getHeight() > requireWidth * requireHeight) {
                int sampleRatio = (dimension.getWidth() / requireWidth
                        + dimension.getHeight() / requireHeight) / 2;
                Log.d("sample size " + sampleRatio);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The integer mean can be 0, for example 120x70 against 100x75 gives (1 + 0) / 2 =
                // 0, and BitmapFactory treats values below 1 as 1.
                options.inSampleSize = sampleRatio;
                bitmap = BitmapFactory.decodeFile(file.getPath(), options);
            } else {
                bitmap = BitmapFactory.decodeFile(file.getPath());
            }
        }
        return bitmap;
    }

    /**
     * MIMEタイプをファイルパスから取得する
     * @param path ファイルパス
     * @return MIMEタイプ
     */
    public static Files.MimeType getMimeTypeFromFile(String path) {

        // With inJustDecodeBounds only the header is read, so no pixels are allocated, and
        // outMimeType is set when the format is recognised.
        final BitmapFactory.Options inBitmapOptions = new BitmapFactory.Options();
        inBitmapOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, inBitmapOptions);
        if (inBitmapOptions.outMimeType != null) {
            // The decoder's MIME string is matched against each constant's toString; null is
            // returned when none matches or the file could not be decoded.
            for (Files.MimeType mime : Files.MimeType.values()) {
                if (mime.toString().equals(inBitmapOptions.outMimeType.toString())) {
                    Log.i(path + " is " + mime.toString());
                    return mime;
                }
            }
        }
        return null;
    }

    /**
     * Formats each byte as "0x%02x " for logging, for example {1, -1} becomes "0x01 0xff "; null
     * input gives null.
     */
    private static String toHexString(byte[] bytes) {
        if (bytes == null) { return null; }
        String ret = ""; //$NON-NLS-1$
        for (byte b : bytes) { ret += String.format("0x%02x ", b); } //$NON-NLS-1$
        return ret;
    }

    /**
     * アニメーションGIFかどうかを判定する
     * @param file 画像ファイル
     * @return true: アニメーションGIF / false: アニメーションGIF 以外
     */
    public static boolean isAnimatedGif(File file) {
        FileInputStream in = null;
        int imageCount = 0;
        try {
            in = new FileInputStream(file);

            // The first 13 bytes are the 6-byte signature and version plus the 7-byte logical
            // screen descriptor, whose packed flags byte sits at index 10.
            byte[] header = new byte[13];
            in.read(header, 0, header.length);

            String sig = new String(header, 0, 6, "UTF-8"); //$NON-NLS-1$
            Log.d(sig);
            toHexString(header);

            if (!sig.startsWith("GIF")) { //$NON-NLS-1$
                Log.e(file + " is not GIF"); //$NON-NLS-1$
                return false;
            }
            // Any version other than GIF89a, such as GIF87a, returns false without reading
            // further.
            if (!"GIF89a".equalsIgnoreCase(sig)) { //$NON-NLS-1$
                Log.d("Other than GIF89a does not support GIF animation"); //$NON-NLS-1$
                return false;
            }
            // Bit 7 of the packed byte marks a global color table.
            boolean globalColorFlag = ((header[10] & 0x80) == 0x80);

            if (globalColorFlag) {
                // Its entry count is 2^(n+1) for the low three bits n, at three bytes each; n = 7
                // gives 256 entries and 768 skipped bytes.
                int numGlobalColor = (int) (Math.pow(2D, (header[10] & 0x07) + 1));
                long skipSize = numGlobalColor * 3L;
                in.skip(skipSize);
            }

            byte[] fd = new byte[1];
            // Blocks are scanned one introducer byte at a time. The scan stops at end of stream or
            // once a second image descriptor is seen, since two are enough to decide.
            while (in.read(fd) != -1 &&
                    imageCount < 2) {
                if ((fd[0] & 0xFF) == 0x21) { // extension introducer
                    in.read(fd);
                    if ((fd[0] & 0xFF) == 0xF9) { // graphic control extension field
                        // The graphic control extension is skipped whole: its size byte, four data
                        // bytes and terminator.
                        in.skip(6);
                    } else if ((fd[0] & 0xFF) == 0xFE) { // comment extension field
                        in.read(fd);
                        int comSize = (fd[0] & 0xFF);
                        if (comSize != 0) {
                            in.skip(comSize + 1L);
                        }
                    } else if ((fd[0] & 0xFF) == 0x01) { // plain text extension field
                        in.skip(12 + 1);
                        in.read(fd);
                        if ((fd[0] & 0xFF) != 0) {
                            in.skip(fd[0] + 1L);
                        }
                    } else if ((fd[0] & 0xFF) == 0xFF) { // application extension field
                        in.skip(11 + 1);
                        in.read(fd);
                        int appSize = (fd[0] & 0xFF);
                        if (appSize > 0) {
                            in.skip(appSize + 1L);
                        }
                    } else {
                        Log.e(String.format("Unknown type 0x%02x ", fd[0])); //$NON-NLS-1$
                    }
                } else if ((fd[0] & 0xFF) == 0x2C) { // image descriptor field
                    // Each image descriptor counts one frame; the eight skipped bytes are its
                    // position and size, which leaves the packed flags byte to read.
                    imageCount++;
                    in.skip(8);
                    in.read(fd);

                    if ((fd[0] & 0x07) != 0) { //localColorSizeFlag
                        int numColor = (int) Math.pow(2D, (fd[0] & 0x07) + 1);
                        long skipSize = numColor * 3L;
                        if (skipSize > 0) {
                            in.skip(skipSize);
                        }
                    }
                    // Skips the LZW minimum code size, then walks the image data sub-blocks, each
                    // led by its length byte, until a zero-length terminator or end of stream.
                    in.skip(1);
                    in.read(fd);
                    do {
                        int dataSize = (fd[0] & 0xFF);
                        if (dataSize > 0) {
                            in.skip(dataSize);
                        }
                        if (in.read(fd) == -1) {
                            break;
                        }
                    } while ((fd[0] & 0xFF) > 0);
                } else {
                    Log.e("Unexpected data " + toHexString(fd)); //$NON-NLS-1$
                }
            }
        } catch (FileNotFoundException e) {
            Log.e(e);
        } catch (IOException e) {
            Log.e(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    Log.e(e);
                }
            }
        }
        // More than one image descriptor means an animated GIF; on read errors, which are logged,
        // the result rests on the frames counted so far.
        if (imageCount > 1) {
            Log.e(file + " has multiple images"); //$NON-NLS-1$
            return true;
        } else {
            return false;
        }
    }
}
