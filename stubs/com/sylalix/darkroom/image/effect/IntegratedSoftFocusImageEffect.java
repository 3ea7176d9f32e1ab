// Stand-in for the maker's native image library (com.sylalix.darkroom), which can't be had: instead
// of its native renderer this effect draws a soft, low-contrast, brighter tone.
package com.sylalix.darkroom.image.effect;

import java.io.File;

public class IntegratedSoftFocusImageEffect extends AbstractImageEffect {

	public IntegratedSoftFocusImageEffect(File fileIn, File fileOut) {
		super(fileIn, fileOut);
	}

	@Override
	protected void apply(int[] pixIn, int[] pixOut, int width, int height, String filenameMask) {
		tone(pixIn, pixOut, 1.05f, 1.05f, 1.05f, 0.9f, 0.75f);
	}

}
