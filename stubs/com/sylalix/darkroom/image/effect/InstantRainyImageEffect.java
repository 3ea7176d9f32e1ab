// Stand-in for the maker's native image library (com.sylalix.darkroom), which can't be had: instead
// of its native renderer this effect draws a pale blue, muted tone.
package com.sylalix.darkroom.image.effect;

import java.io.File;

public class InstantRainyImageEffect extends AbstractImageEffect {

	public InstantRainyImageEffect(File fileIn, File fileOut) {
		super(fileIn, fileOut);
	}

	@Override
	protected void apply(int[] pixIn, int[] pixOut, int width, int height, String filenameMask) {
		tone(pixIn, pixOut, 0.9f, 0.95f, 1.1f, 0.6f, 0.9f);
	}

}
