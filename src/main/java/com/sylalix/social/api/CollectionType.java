/*
 * Names photo collections; toString gives the lowercase form, e.g. popular.
 */
package com.sylalix.social.api;

import java.util.Locale;

public enum CollectionType {
	FOLLOWING,
	TIMELINE,
	POPULAR,
	PERSONALIZATION;
	@Override
	public String toString() {
		return name().toLowerCase(Locale.US);
	}
}
