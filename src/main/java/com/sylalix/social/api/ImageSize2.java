/*
 * Names image size variants; each caches its lowercase US-locale name as its string form.
 */
package com.sylalix.social.api;

import java.util.Locale;

public enum ImageSize2 {
	ORIGINAL,
	SQUARE120,
	SQUARE240,
	KEEP240,
	KEEP640;
	
	private String label;
	
	private ImageSize2() {
		label = name().toLowerCase(Locale.US);
	}
	
	@Override
	public String toString() {
		return label;
	}
}
