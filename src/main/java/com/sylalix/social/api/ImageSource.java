/*
 * Source names, lower-case in JSON, request parameters and cache filenames.
 */
package com.sylalix.social.api;

import java.util.Locale;

public enum ImageSource {
	FLICKR;

	@Override
	public String toString() {
		return super.toString().toLowerCase(Locale.US);
	}

}
