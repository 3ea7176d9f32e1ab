/*
 * Plugs a native image effect into AbstractImageEffect, with one native apply reading and writing
 * files through a mask file and one working on input and output pixel arrays with width, height
 * and mask.
 */
package com.sylalix.darkroom.image.effect;

import android.graphics.Bitmap;

import java.io.File;

public class HappyHolidaysTwistedImageEffect extends AbstractImageEffect {

	public HappyHolidaysTwistedImageEffect(Bitmap bitmap) {
		super(bitmap);
	}

	public HappyHolidaysTwistedImageEffect(File fileIn, File fileOut) {
		super(fileIn, fileOut);
	}

	@Override
	protected native void apply(String filenameIn, String filenameMask, String filenameOut);

	@Override
	protected native void apply(int[] pixIn, int[] pixOut, int width, int height, String filenameMask);

}
