// Stand-in for the maker's native image library (com.sylalix.darkroom), which can't be had: instead
// of its native renderer this effect draws a vivid tone, black outside the inscribed circle.
package com.sylalix.darkroom.image.effect;

import java.io.File;

public class IntegratedPlanetImageEffect extends AbstractImageEffect {

	public IntegratedPlanetImageEffect(File fileIn, File fileOut) {
		super(fileIn, fileOut);
	}

	@Override
	protected void apply(int[] pixIn, int[] pixOut, int width, int height, String filenameMask) {
		tone(pixIn, pixOut, 1f, 1f, 1.1f, 1.2f, 1.1f);
		vignette(pixOut, width, height, 1f, 1.01f);
	}

}
