// Stand-in for the maker's native image library (com.sylalix.darkroom), which can't be had: instead
// of its native renderer this effect draws a faded yellow tone with a vignette.
package com.sylalix.darkroom.image.effect;

import java.io.File;

public class IntegratedVintageImageEffect extends AbstractImageEffect {

	public IntegratedVintageImageEffect(File fileIn, File fileOut) {
		super(fileIn, fileOut);
	}

	@Override
	protected void apply(int[] pixIn, int[] pixOut, int width, int height, String filenameMask) {
		tone(pixIn, pixOut, 1.1f, 1f, 0.8f, 0.5f, 0.9f);
		vignette(pixOut, width, height, 0.7f, 1.8f);
	}

}
