// Stand-in for the maker's native image library (com.sylalix.darkroom), which can't be had: instead
// of its native renderer this effect draws a sepia tone.
package com.sylalix.darkroom.image.effect;

import java.io.File;

public class IntegratedAntiqueImageEffect extends AbstractImageEffect {

	public IntegratedAntiqueImageEffect(File fileIn, File fileOut) {
		super(fileIn, fileOut);
	}

	@Override
	protected void apply(int[] pixIn, int[] pixOut, int width, int height, String filenameMask) {
		tone(pixIn, pixOut, 1.1f, 0.95f, 0.75f, 0.2f, 0.9f);
	}

}
