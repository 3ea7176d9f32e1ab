/*
 * Decodes and reshapes bitmaps. cropToCircle scales an image so its shorter side matches the
 * target size, crops the centred square, and paints it through a BitmapShader into a circle. It
 * recycles the input and the intermediate bitmaps along the way. decodeFile reads a file while
 * holding a shared file lock, and decodeFileWithFallback retries at half resolution after an
 * OutOfMemoryError. getImageDimension reads only the image bounds.
 */
package ymst.android.sylalix.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.sylalix.darkroom.model.Dimension;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;

import ymst.android.sylalix.R;

public final class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Retrieves the width and height of an image. It doesn't decode the pixels.
     *
     * @param src
     * @return Dimension(x:width, y:height)
     */
    public static Dimension getImageDimension(final File src) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set no pixels are allocated, and outWidth and outHeight are -1
        // if the file cannot be decoded.
        BitmapFactory.decodeFile(src.getPath(), options);
        return new Dimension(options.outWidth, options.outHeight);
    }

    public static Bitmap cropToCircle(final Bitmap bitmap, final int circleSizeInPixel) {
        if (bitmap == null) {
            return null;
        }

        // 正円を包むbitmap画像のサイズ
        final int surroundSize = circleSizeInPixel;

        // 画像を一回り大きくするためのサイズ変更
        final int bmpWidth = bitmap.getWidth();
        final int bmpHeight = bitmap.getHeight();
        int largerBmpWidth = 0;
        int largerBmpHeight = 0;
        // Scaling keeps the aspect ratio with the shorter side at the target size: 300x200 at size
        // 100 gives 150x100 (300*100/200), and 200x300 gives 100x150; integer division rounds
        // down.
        if (bmpWidth > bmpHeight) {
            largerBmpHeight = surroundSize;
            largerBmpWidth = bmpWidth * surroundSize / bmpHeight;
        } else {
            largerBmpHeight = bmpHeight * surroundSize / bmpWidth;
            largerBmpWidth = surroundSize;
        }

        // Bitmapのリサイズ
        final Bitmap largerBitmap = Bitmap.createScaledBitmap(bitmap, largerBmpWidth,
                largerBmpHeight, true);

        // 円形を想定したトリミング
        Bitmap croppedBitmap = null;
        if (largerBmpWidth > largerBmpHeight) {
            // The square is centred along the longer axis; for 150x100 it starts at x = 75 - 50 =
            // 25 and is 100x100.
            croppedBitmap = Bitmap.createBitmap(largerBitmap, largerBmpWidth / 2 - largerBmpHeight
                    / 2, 0, largerBmpHeight, largerBmpHeight);
        } else {
            croppedBitmap = Bitmap.createBitmap(largerBitmap, 0, largerBmpHeight / 2
                    - largerBmpWidth / 2, largerBmpWidth, largerBmpWidth);
        }

        // The input bitmap is recycled, so callers must not use it after this call.
        if (bitmap != croppedBitmap && !bitmap.isRecycled()) {
            // Skipped when the crop returned the input object itself, since that bitmap is still
            // needed as the shader source.
            bitmap.recycle();
        }

        // 上で用意したサイズの正円となるBitmap
        final float radius = surroundSize / 2;
        // The radius uses integer division before widening, so an odd size such as 101 gives a
        // radius of 50.
        final Bitmap circularBitmap = Bitmap.createBitmap(surroundSize, surroundSize,
                Bitmap.Config.ARGB_8888);
        // CLAMP repeats edge pixels if the circle reaches past the cropped square.
        final BitmapShader shader = new BitmapShader(croppedBitmap, Shader.TileMode.CLAMP,
                Shader.TileMode.CLAMP);
        if (circularBitmap != null) {
            final Paint paint = new Paint();
            paint.setAntiAlias(true); // エイリアシング
            paint.setShader(shader); // ShaderにBitmapShaderを指定(描画にはこれを使うらしい)
            final Canvas c = new Canvas(circularBitmap);
            c.drawCircle(radius, radius, radius, paint);
        }
        // The shader's source is recycled only after drawing, once its pixels are on the new
        // canvas.
        if (croppedBitmap != null && !croppedBitmap.isRecycled()) {
            croppedBitmap.recycle();
        }
        return circularBitmap;
    }

    public static Bitmap loadDefaultAvatar(final Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.drawable.default_avatar_small);
    }

    public static Bitmap decodeFileWithFallback(File file) {
        Bitmap result = null;

        // A null or missing file returns null without attempting a decode.
        if (file == null || !file.exists()) {
            result = null;
        } else {
            try {
                result = decodeFile(file);
            } catch (final OutOfMemoryError e) {
                // A GC is requested and the decode is retried once with inSampleSize 2, which
                // halves both dimensions; a second OutOfMemoryError propagates to the caller.
                System.gc();

                // retry with half resolution
                final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
                decodeOptions.inSampleSize = 2;

                result = decodeFile(file, decodeOptions);
            }
        }
        return result;
    }

    public static Bitmap decodeFile(final File file, final BitmapFactory.Options decodeOptions) {
        Bitmap result = null;
        if (file != null && file.exists()) {
            FileInputStream in = null;
            BufferedInputStream buf = null;
            FileLock lock = null;
            // A missing file or a failed lock or read gives a null result instead of an exception.
            try {
                in = new FileInputStream(file);
                buf = new BufferedInputStream(in);

                final FileChannel ch = in.getChannel();
                // A shared lock over the whole file. It blocks until no other process holds an
                // exclusive lock on it; threads of this process, whose overlapping locks would
                // throw, take turns on the file's path.
                synchronized (file.getAbsolutePath().intern()) {
                    // Offset 0 and length Long.MAX_VALUE cover the whole file; true makes the lock
                    // shared.
                    lock = ch.lock(0L, Long.MAX_VALUE, true);
                    try {
                        result = BitmapFactory.decodeStream(buf, null, decodeOptions);
                    } finally {
                        lock.release();
                    }
                }

            } catch (final FileNotFoundException e) {
                // nornal operation
            } catch (final IOException e) {
                // nornal operation
            } finally {
                // The lock is released before the streams are closed (again here when release
                // failed above). Failures from release are ignored.
                if (lock != null) {
                    try {
                        lock.release();
                    } catch (final Throwable ignore) {
                        // Throwable came from release method
                    }
                }
                StreamUtils.autoClose(buf);
                StreamUtils.autoClose(in);
            }
        }
        return result;
    }

    public static Bitmap decodeFile(final File file) {
        // Default options decode at full resolution.
        return decodeFile(file, new BitmapFactory.Options());
    }
}
