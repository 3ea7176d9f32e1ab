// Stand-in for the maker's native image library (com.sylalix.darkroom), which can't be had: instead
// of its native renderer this effect draws a vivid yellow-green tone.
package com.sylalix.darkroom.image.effect;

import java.io.File;

public class IntegratedTwistedImageEffect extends AbstractImageEffect {

	public IntegratedTwistedImageEffect(File fileIn, File fileOut) {
		super(fileIn, fileOut);
	}

	@Override
	protected void apply(int[] pixIn, int[] pixOut, int width, int height, String filenameMask) {
		tone(pixIn, pixOut, 1.1f, 1.1f, 0.9f, 1.4f, 1.2f);
	}

}
