// Stand-in for the maker's native image library (com.sylalix.darkroom), which can't be had: instead
// of its native renderer this effect draws black outside the inscribed circle (no lens distortion).
package com.sylalix.darkroom.image.effect;

import java.io.File;

public class DistortionalCircularFisheyeImageEffect extends AbstractImageEffect {

	public DistortionalCircularFisheyeImageEffect(File fileIn, File fileOut) {
		super(fileIn, fileOut);
	}

	@Override
	protected void apply(int[] pixIn, int[] pixOut, int width, int height, String filenameMask) {
		System.arraycopy(pixIn, 0, pixOut, 0, pixIn.length);
		vignette(pixOut, width, height, 1f, 1.01f);
	}

}
