// Stand-in for the maker's native image library (com.sylalix.darkroom), which can't be had: instead
// of its native renderer this effect draws a contrasty green tone with a dark vignette.
package com.sylalix.darkroom.image.effect;

import java.io.File;

public class ToycamCrossProcessGreenImageEffect extends AbstractImageEffect {

	public ToycamCrossProcessGreenImageEffect(File fileIn, File fileOut) {
		super(fileIn, fileOut);
	}

	@Override
	protected void apply(int[] pixIn, int[] pixOut, int width, int height, String filenameMask) {
		tone(pixIn, pixOut, 0.9f, 1.2f, 0.85f, 1.2f, 1.3f);
		vignette(pixOut, width, height, 0.6f, 1.6f);
	}

}
