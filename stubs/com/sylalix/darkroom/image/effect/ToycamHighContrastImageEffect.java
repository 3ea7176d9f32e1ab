// Stand-in for the maker's native image library (com.sylalix.darkroom), which can't be had: instead
// of its native renderer this effect draws hard contrast with a dark vignette.
package com.sylalix.darkroom.image.effect;

import java.io.File;

public class ToycamHighContrastImageEffect extends AbstractImageEffect {

	public ToycamHighContrastImageEffect(File fileIn, File fileOut) {
		super(fileIn, fileOut);
	}

	@Override
	protected void apply(int[] pixIn, int[] pixOut, int width, int height, String filenameMask) {
		tone(pixIn, pixOut, 1f, 1f, 1f, 1.1f, 1.8f);
		vignette(pixOut, width, height, 0.6f, 1.6f);
	}

}
