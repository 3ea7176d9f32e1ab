/*
 * Plugs another native effect into AbstractImageEffect, with the same two native apply forms: one
 * on input, mask and output file names, and one on pixel arrays with their width and height.
 */
package com.sylalix.darkroom.image.effect;

import android.graphics.Bitmap;

import java.io.File;

public class ToycamWarmImageEffect extends AbstractImageEffect {

	public ToycamWarmImageEffect(Bitmap bitmap) {
		super(bitmap);
	}

	public ToycamWarmImageEffect(File fileIn, File fileOut) {
		super(fileIn, fileOut);
	}

	@Override
	protected native void apply(String filenameIn, String filenameMask, String filenameOut);

	@Override
	protected native void apply(int[] pixIn, int[] pixOut, int width, int height, String filenameMask);

}
