// Stand-in for the maker's native image library (com.sylalix.darkroom), which can't be had: the
// "no effect" filter, which copies the pixels as they are.
package com.sylalix.darkroom.image.effect;

import android.graphics.Bitmap;

import java.io.File;

public class PassThroughImageEffect extends AbstractImageEffect {

	public PassThroughImageEffect(Bitmap bitmap) {
		super(bitmap);
	}

	public PassThroughImageEffect(File fileIn, File fileOut) {
		super(fileIn, fileOut);
	}

	@Override
	protected void apply(int[] pixIn, int[] pixOut, int width, int height, String filenameMask) {
		System.arraycopy(pixIn, 0, pixOut, 0, pixIn.length);
	}

}
