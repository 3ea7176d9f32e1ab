// Stand-in for the maker's native image library (com.sylalix.darkroom), which can't be had: instead
// of its native renderer this effect draws a purple-red tint.
package com.sylalix.darkroom.image.effect;

import java.io.File;

public class IntegratedDuskImageEffect extends AbstractImageEffect {

	public IntegratedDuskImageEffect(File fileIn, File fileOut) {
		super(fileIn, fileOut);
	}

	@Override
	protected void apply(int[] pixIn, int[] pixOut, int width, int height, String filenameMask) {
		tone(pixIn, pixOut, 1.1f, 0.85f, 1.05f, 1f, 1.1f);
	}

}
