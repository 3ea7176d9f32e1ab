// Stand-in for the maker's native image library (com.sylalix.darkroom), which can't be had: instead
// of its native renderer this effect draws a strong blue tint.
package com.sylalix.darkroom.image.effect;

import java.io.File;

public class IntegratedSkyColorImageEffect extends AbstractImageEffect {

	public IntegratedSkyColorImageEffect(File fileIn, File fileOut) {
		super(fileIn, fileOut);
	}

	@Override
	protected void apply(int[] pixIn, int[] pixOut, int width, int height, String filenameMask) {
		tone(pixIn, pixOut, 0.85f, 0.95f, 1.3f, 1f, 1f);
	}

}
