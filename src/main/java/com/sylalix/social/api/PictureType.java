/*
 * Names the two picture kinds; each prints as its lower-case name, for example cover_picture.
 */
package com.sylalix.social.api;

import java.util.Locale;

/* package */enum PictureType {
	PROFILE_ICON, COVER_PICTURE;
	private String label;

	private PictureType() {
		label = name().toLowerCase(Locale.US);
	}

	@Override
	public String toString() {
		return label;
	}
}
