// Stand-in for the maker's native image library (com.sylalix.darkroom), which can't be had: instead
// of its native renderer this effect draws a wide dark vignette, with no lens distortion.
package com.sylalix.darkroom.image.effect;

import java.io.File;

public class DistortionalFullFrameFisheyeImageEffect extends AbstractImageEffect {

	public DistortionalFullFrameFisheyeImageEffect(File fileIn, File fileOut) {
		super(fileIn, fileOut);
	}

	@Override
	protected void apply(int[] pixIn, int[] pixOut, int width, int height, String filenameMask) {
		System.arraycopy(pixIn, 0, pixOut, 0, pixIn.length);
		vignette(pixOut, width, height, 0.8f, 2.2f);
	}

}
