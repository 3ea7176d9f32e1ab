// Stand-in for the maker's native image library (com.sylalix.darkroom), which can't be had: a
// rectangle given by its centre (x, y), its size and a rotation angle; left, top, right and bottom
// are the unrotated edges around the centre.
package com.sylalix.darkroom.model;

public class RotatedRect {

	private float x;
	private float y;
	private float width;
	private float height;
	private float angle;

	public RotatedRect(float x, float y, float width, float height, float angle) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.angle = angle;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getWidth() {
		return width;
	}

	public void setWidth(float width) {
		this.width = width;
	}

	public float getHeight() {
		return height;
	}

	public void setHeight(float height) {
		this.height = height;
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	public float getLeft() {
		return x - width / 2;
	}

	public float getTop() {
		return y - height / 2;
	}

	public float getRight() {
		return x + width / 2;
	}

	public float getBottom() {
		return y + height / 2;
	}

}
