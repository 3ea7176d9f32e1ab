// Stand-in for the maker's native image library (com.sylalix.darkroom), which can't be had: a plain
// width and height pair, as its callers read it.
package com.sylalix.darkroom.model;

public class Dimension {

	private final int width;
	private final int height;

	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

}
