// Stand-in for the maker's native image library (com.sylalix.darkroom), which can't be had: instead
// of its native renderer this effect draws the left half mirrored onto the right.
package com.sylalix.darkroom.image.effect;

import java.io.File;

public class SymmetricDisplacementLeftImageEffect extends AbstractImageEffect {

	public SymmetricDisplacementLeftImageEffect(File fileIn, File fileOut) {
		super(fileIn, fileOut);
	}

	@Override
	protected void apply(int[] pixIn, int[] pixOut, int width, int height, String filenameMask) {
		mirror(pixIn, pixOut, width, height, -1, 0);
	}

}
