/*
 * Blurs by copying the bitmap to ARGB_8888 and reading its pixels into an array. boxBlur runs over
 * every row into a second buffer and over every column back into the first, and the result is
 * written into the copy.
 */
package ymst.android.sylalix.util;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Blurs bitmaps on the CPU.
 */
public final class BlurUtils {

    private BlurUtils() {
    }

    /**
     * Returns a blurred copy; the source is left as it is. Each pixel becomes the mean of the
     * (2 * radius + 1) square around it, taken as a horizontal then a vertical box pass, with the
     * edge pixels repeated beyond the border. A radius below 1 gives an unblurred copy.
     */
    public static Bitmap fastBlur(final Context context, final Bitmap source, final int radius) {
        // Copying first leaves source untouched and gives a mutable bitmap that setPixels may
        // write to.
        final Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        final int width = bitmap.getWidth();
        final int height = bitmap.getHeight();
        final int[] pixels = new int[width * height];
        // Rows go from pixels into pass and columns from pass back into pixels, so no line reads
        // values already blurred by the same pass.
        final int[] pass = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // rows: a line starts at y * width and its pixels are 1 apart; columns: x, width apart
        for (int y = 0; y < height; y++) {
            boxBlur(pixels, pass, y * width, 1, width, radius);
        }
        for (int x = 0; x < width; x++) {
            boxBlur(pass, pixels, x, width, height, radius);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Blurs one line of length pixels from src into dst, keeping a running sum of each channel
     * over the window.
     */
    private static void boxBlur(final int[] src, final int[] dst, final int start, final int step,
            final int length, final int radius) {
        final int window = 2 * radius + 1;
        int a = 0, r = 0, g = 0, b = 0;
        // The first window covers -radius to radius, clamped to the line: with radius 1 and
        // channel values 0, 30, 60 it sums 0 + 0 + 30 = 30.
        for (int i = -radius; i <= radius; i++) {
            final int c = src[start + Math.min(Math.max(i, 0), length - 1) * step];
            a += c >>> 24;
            r += (c >> 16) & 0xff;
            g += (c >> 8) & 0xff;
            b += c & 0xff;
        }
        for (int i = 0; i < length; i++) {
            // Integer division truncates each channel mean: i = 0 gives 30 / 3 = 10, and sliding
            // on gives 90 -> 30, then 30 + 60 + 60 = 150 -> 50 with the last pixel repeated past
            // the end.
            dst[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
            // slide the window one pixel on: drop its first pixel, take in the next one
            final int out = src[start + Math.max(i - radius, 0) * step];
            final int in = src[start + Math.min(i + radius + 1, length - 1) * step];
            a += (in >>> 24) - (out >>> 24);
            r += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
            g += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
            b += (in & 0xff) - (out & 0xff);
        }
    }
}
