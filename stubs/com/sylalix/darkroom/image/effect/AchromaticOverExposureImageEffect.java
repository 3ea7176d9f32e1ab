// Stand-in for the maker's native image library (com.sylalix.darkroom), which can't be had: instead
// of its native renderer this effect draws a bright grey scale.
package com.sylalix.darkroom.image.effect;

import java.io.File;

public class AchromaticOverExposureImageEffect extends AbstractImageEffect {

	public AchromaticOverExposureImageEffect(File fileIn, File fileOut) {
		super(fileIn, fileOut);
	}

	@Override
	protected void apply(int[] pixIn, int[] pixOut, int width, int height, String filenameMask) {
		tone(pixIn, pixOut, 1.4f, 1.4f, 1.4f, 0f, 1f);
	}

}
