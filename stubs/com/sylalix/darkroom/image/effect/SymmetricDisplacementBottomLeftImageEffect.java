// Stand-in for the maker's native image library (com.sylalix.darkroom), which can't be had: instead
// of its native renderer this effect draws the bottom-left quarter mirrored onto the other three.
package com.sylalix.darkroom.image.effect;

import java.io.File;

public class SymmetricDisplacementBottomLeftImageEffect extends AbstractImageEffect {

	public SymmetricDisplacementBottomLeftImageEffect(File fileIn, File fileOut) {
		super(fileIn, fileOut);
	}

	@Override
	protected void apply(int[] pixIn, int[] pixOut, int width, int height, String filenameMask) {
		mirror(pixIn, pixOut, width, height, -1, 1);
	}

}
