// Stand-in for the maker's native image library (com.sylalix.darkroom), which can't be had: the
// same file-to-file operations done with Android's Bitmap, Matrix and JPEG codec. The input is read
// whole before the output is written, so in and out may be the same file. An input that does not
// decode writes nothing; the callers check that the output exists. The buffer sizes are not needed.
package com.sylalix.darkroom;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ImageOperations {

	private static final int DEFAULT_QUALITY = 90;

	private ImageOperations() {
	}

	/**
	 * Crops the largest centred part with the aspect width:height and scales it to width x height.
	 */
	public static void cropAndResizeWithSize(File in, File out, int width, int height, int bufferSize) {
		Bitmap src = BitmapFactory.decodeFile(in.getPath());
		if (src != null) {
			int cropWidth = src.getWidth();
			int cropHeight = src.getHeight();
			if ((long) cropWidth * height > (long) cropHeight * width) {
				cropWidth = (int) ((long) cropHeight * width / height);
			} else {
				cropHeight = (int) ((long) cropWidth * height / width);
			}
			Matrix matrix = new Matrix();
			matrix.setScale((float) width / cropWidth, (float) height / cropHeight);
			write(Bitmap.createBitmap(src, (src.getWidth() - cropWidth) / 2, (src.getHeight() - cropHeight) / 2,
					cropWidth, cropHeight, matrix, true), out, DEFAULT_QUALITY);
		}
	}

	public static void resizeWithScale(File in, File out, float scale, int bufferSize) {
		resizeWithScale(in, out, scale, bufferSize, DEFAULT_QUALITY);
	}

	public static void resizeWithScale(File in, File out, float scale, int bufferSize, int quality) {
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		transform(in, out, matrix, quality);
	}

	public static void flipHorizontally(File in, File out) {
		Matrix matrix = new Matrix();
		matrix.setScale(-1, 1);
		transform(in, out, matrix, DEFAULT_QUALITY);
	}

	public static void rotate(File in, File out, int degrees) {
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees);
		transform(in, out, matrix, DEFAULT_QUALITY);
	}

	/**
	 * Crops to the part of rect that lies in the image.
	 */
	public static void cropInRect(File in, File out, Rect rect) {
		Bitmap src = BitmapFactory.decodeFile(in.getPath());
		Rect crop = new Rect(rect);
		if (src != null && crop.intersect(0, 0, src.getWidth(), src.getHeight())) {
			write(Bitmap.createBitmap(src, crop.left, crop.top, crop.width(), crop.height()), out, DEFAULT_QUALITY);
		}
	}

	private static void transform(File in, File out, Matrix matrix, int quality) {
		Bitmap src = BitmapFactory.decodeFile(in.getPath());
		if (src != null) {
			write(Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true), out, quality);
		}
	}

	private static void write(Bitmap bitmap, File out, int quality) {
		try {
			OutputStream stream = new FileOutputStream(out);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
			} finally {
				stream.close();
			}
		} catch (IOException e) {
			Log.w("ImageOperations", "cannot write " + out, e);
		}
	}

}
