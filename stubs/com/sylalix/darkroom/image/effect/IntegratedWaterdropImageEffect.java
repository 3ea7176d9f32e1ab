// Stand-in for the maker's native image library (com.sylalix.darkroom), which can't be had: instead
// of its native renderer this effect draws a muted blue tone with a vignette.
package com.sylalix.darkroom.image.effect;

import java.io.File;

public class IntegratedWaterdropImageEffect extends AbstractImageEffect {

	public IntegratedWaterdropImageEffect(File fileIn, File fileOut) {
		super(fileIn, fileOut);
	}

	@Override
	protected void apply(int[] pixIn, int[] pixOut, int width, int height, String filenameMask) {
		tone(pixIn, pixOut, 0.9f, 1f, 1.1f, 0.8f, 1f);
		vignette(pixOut, width, height, 0.7f, 1.8f);
	}

}
