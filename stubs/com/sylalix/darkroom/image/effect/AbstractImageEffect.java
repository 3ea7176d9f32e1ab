// Stand-in for the maker's native image library (com.sylalix.darkroom), which can't be had, and
// whose renderer is not rebuilt. An effect reads its input (a Bitmap, or a JPEG file that it decodes
// with Android's codec), and the Java effects here change the pixels in one plain way each, with the
// tone, mirror and vignette helpers below; histogram equalization evens out the grey levels, field
// blur blurs what lies outside the focus area, and the alternative mode adds a plain white frame.
// The random seed is kept but drawn by nothing.
package com.sylalix.darkroom.image.effect;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.sylalix.darkroom.model.RotatedRect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class AbstractImageEffect {

	private Bitmap bitmap;
	private File fileIn;
	private File fileOut;
	private boolean usesAlternativeMode;
	private boolean usesHistogramEqualization;
	private int randomSeed;
	private boolean usesFieldBlur;
	private float fieldBlurAmount;
	private RotatedRect fieldBlurFocusArea;

	public AbstractImageEffect(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public AbstractImageEffect(File fileIn, File fileOut) {
		this.fileIn = fileIn;
		this.fileOut = fileOut;
	}

	/**
	 * Renders pixIn (ARGB, width x height) into pixOut.
	 */
	protected abstract void apply(int[] pixIn, int[] pixOut, int width, int height, String filenameMask);

	/**
	 * Renders the bitmap in place (when it is mutable), or the input file into the output file.
	 */
	public void apply() {
		if (bitmap != null) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			pixels = render(pixels, width, height);
			if (bitmap.isMutable()) {
				bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			}
		} else {
			apply(fileIn.getPath(), null, fileOut.getPath());
		}
	}

	/**
	 * Renders the file filenameIn into the JPEG file filenameOut: decodes it, renders its pixels
	 * and writes them as a JPEG. An input that does not decode writes nothing.
	 */
	protected void apply(String filenameIn, String filenameMask, String filenameOut) {
		Bitmap src = BitmapFactory.decodeFile(filenameIn);
		if (src == null) {
			return;
		}
		int width = src.getWidth();
		int height = src.getHeight();
		int[] pixels = new int[width * height];
		src.getPixels(pixels, 0, width, 0, 0, width, height);
		Bitmap dst = Bitmap.createBitmap(render(pixels, width, height), width, height, Bitmap.Config.ARGB_8888);
		try {
			OutputStream out = new FileOutputStream(filenameOut);
			try {
				dst.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			Log.w("AbstractImageEffect", "cannot write " + filenameOut, e);
		}
	}

	private int[] render(int[] pixIn, int width, int height) {
		int[] pixOut = new int[pixIn.length];
		apply(pixIn, pixOut, width, height, null);
		if (usesHistogramEqualization) {
			equalize(pixOut);
		}
		if (usesFieldBlur && fieldBlurFocusArea != null) {
			blurOutsideFocus(pixOut, width, height);
		}
		if (usesAlternativeMode) {
			int border = Math.max(1, Math.min(width, height) / 40);
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					if (x < border || y < border || x >= width - border || y >= height - border) {
						pixOut[y * width + x] = 0xFFFFFFFF;
					}
				}
			}
		}
		return pixOut;
	}

	private static int grey(int p) {
		return Math.round(0.299f * ((p >> 16) & 0xFF) + 0.587f * ((p >> 8) & 0xFF) + 0.114f * (p & 0xFF));
	}

	/**
	 * Spreads the grey levels over 0..255 by their cumulative count (the darkest level present
	 * becomes 0) and scales each pixel's channels by the ratio of its new grey to its old one. An
	 * image of one grey level stays as it is.
	 */
	private static void equalize(int[] pixels) {
		int[] count = new int[256];
		for (int p : pixels) {
			count[grey(p)]++;
		}
		int lowest = 0;
		while (count[lowest] == 0) {
			lowest++;
		}
		float[] gain = new float[256];
		for (int level = 0, sum = 0; level < 256; level++) {
			sum += count[level];
			gain[level] = level == 0 || count[lowest] == pixels.length ? 1
					: 255f * (sum - count[lowest]) / (pixels.length - count[lowest]) / level;
		}
		for (int i = 0; i < pixels.length; i++) {
			int p = pixels[i];
			float f = gain[grey(p)];
			pixels[i] = (p & 0xFF000000) | (Math.min(255, Math.round(((p >> 16) & 0xFF) * f)) << 16)
					| (Math.min(255, Math.round(((p >> 8) & 0xFF) * f)) << 8) | Math.min(255, Math.round((p & 0xFF) * f));
		}
	}

	/**
	 * Box-blurs, by the blur amount, the pixels outside the focus area: a rectangle whose centre is
	 * given in fractions of the image's width and height, its half sides in fractions of half the
	 * image's diagonal, and its angle in radians.
	 */
	private void blurOutsideFocus(int[] pixels, int width, int height) {
		int radius = Math.max(1, Math.round(fieldBlurAmount * Math.min(width, height) / 40));
		int[] blurred = boxBlur(boxBlur(pixels, width, height, radius, 1, 0), width, height, radius, 0, 1);
		float halfDiagonal = (float) Math.hypot(width, height) / 2;
		float cos = (float) Math.cos(fieldBlurFocusArea.getAngle());
		float sin = (float) Math.sin(fieldBlurFocusArea.getAngle());
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				float dx = x - fieldBlurFocusArea.getX() * width;
				float dy = y - fieldBlurFocusArea.getY() * height;
				if (!(Math.abs(dx * cos + dy * sin) <= fieldBlurFocusArea.getWidth() * halfDiagonal
						&& Math.abs(dy * cos - dx * sin) <= fieldBlurFocusArea.getHeight() * halfDiagonal)) {
					pixels[y * width + x] = blurred[y * width + x];
				}
			}
		}
	}

	/**
	 * Averages each pixel with its neighbours up to radius away along the direction (stepX, stepY).
	 */
	private static int[] boxBlur(int[] pixels, int width, int height, int radius, int stepX, int stepY) {
		int[] out = new int[pixels.length];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int r = 0, g = 0, b = 0, n = 0;
				for (int d = -radius; d <= radius; d++) {
					int sx = x + d * stepX, sy = y + d * stepY;
					if (sx >= 0 && sy >= 0 && sx < width && sy < height) {
						int p = pixels[sy * width + sx];
						r += (p >> 16) & 0xFF;
						g += (p >> 8) & 0xFF;
						b += p & 0xFF;
						n++;
					}
				}
				out[y * width + x] = (pixels[y * width + x] & 0xFF000000) | (r / n << 16) | (g / n << 8) | b / n;
			}
		}
		return out;
	}

	/**
	 * Per pixel: mixes each channel with the grey level by saturation (0 grey, 1 unchanged), spreads
	 * it from the middle grey by contrast, then multiplies it by that channel's gain.
	 */
	protected static void tone(int[] pixIn, int[] pixOut, float red, float green, float blue,
			float saturation, float contrast) {
		float[] gains = { red, green, blue };
		for (int i = 0; i < pixIn.length; i++) {
			int p = pixIn[i];
			float grey = 0.299f * ((p >> 16) & 0xFF) + 0.587f * ((p >> 8) & 0xFF) + 0.114f * (p & 0xFF);
			int result = p & 0xFF000000;
			for (int c = 0; c < 3; c++) {
				int shift = 16 - 8 * c;
				float v = grey + (((p >> shift) & 0xFF) - grey) * saturation;
				v = ((v - 128) * contrast + 128) * gains[c];
				result |= Math.max(0, Math.min(255, Math.round(v))) << shift;
			}
			pixOut[i] = result;
		}
	}

	/**
	 * Copies pixIn to pixOut with one half mirrored onto the other: keepX -1 keeps the left half, 1
	 * the right half, 0 mirrors nothing across; keepY the same for the top (-1) and bottom (1).
	 */
	protected static void mirror(int[] pixIn, int[] pixOut, int width, int height, int keepX, int keepY) {
		for (int y = 0; y < height; y++) {
			int sy = keepY * (2 * y - height + 1) < 0 ? height - 1 - y : y;
			for (int x = 0; x < width; x++) {
				int sx = keepX * (2 * x - width + 1) < 0 ? width - 1 - x : x;
				pixOut[y * width + x] = pixIn[sy * width + sx];
			}
		}
	}

	/**
	 * Darkens pixels in place by their distance r from the centre (1 at the edge of the inscribed
	 * circle): unchanged up to inner, black from outer on.
	 */
	protected static void vignette(int[] pixels, int width, int height, float inner, float outer) {
		float radius = Math.min(width, height) / 2f;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				float r = (float) Math.hypot(x - width / 2f, y - height / 2f) / radius;
				float f = Math.max(0, Math.min(1, (outer - r) / (outer - inner)));
				int p = pixels[y * width + x];
				pixels[y * width + x] = (p & 0xFF000000) | (Math.round(((p >> 16) & 0xFF) * f) << 16)
						| (Math.round(((p >> 8) & 0xFF) * f) << 8) | Math.round((p & 0xFF) * f);
			}
		}
	}

	/**
	 * The Java effects here read no mask or other resource file.
	 */
	public void setResourcesDirectory(File resourcesDirectory) {
	}

	public void setUsesAlternativeMode() {
		this.usesAlternativeMode = true;
	}

	public void setUsesHistogramEqualization(boolean usesHistogramEqualization) {
		this.usesHistogramEqualization = usesHistogramEqualization;
	}

	public void setRandomSeed(int randomSeed) {
		this.randomSeed = randomSeed;
	}

	public int getRandomSeed() {
		return randomSeed;
	}

	public void setUsesFieldBlur(boolean usesFieldBlur) {
		this.usesFieldBlur = usesFieldBlur;
	}

	public void setFieldBlurAmount(float fieldBlurAmount) {
		this.fieldBlurAmount = fieldBlurAmount;
	}

	public void setFieldBlurFocusArea(RotatedRect fieldBlurFocusArea) {
		this.fieldBlurFocusArea = fieldBlurFocusArea;
	}

}
