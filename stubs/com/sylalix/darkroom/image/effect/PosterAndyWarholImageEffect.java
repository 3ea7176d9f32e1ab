// Stand-in for the maker's native image library (com.sylalix.darkroom), which can't be had: instead
// of its native renderer this effect draws an over-saturated, hard-contrast tone.
package com.sylalix.darkroom.image.effect;

import java.io.File;

public class PosterAndyWarholImageEffect extends AbstractImageEffect {

	public PosterAndyWarholImageEffect(File fileIn, File fileOut) {
		super(fileIn, fileOut);
	}

	@Override
	protected void apply(int[] pixIn, int[] pixOut, int width, int height, String filenameMask) {
		tone(pixIn, pixOut, 1f, 1f, 1f, 2.5f, 1.8f);
	}

}
