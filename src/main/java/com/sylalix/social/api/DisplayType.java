/*
 * Lists where an information entry is shown; toString gives lowercase names.
 */
package com.sylalix.social.api;

import java.util.Locale;

public enum DisplayType {
	FEED, DIALOG;

	@Override
	public String toString() {
		return name().toLowerCase(Locale.US);
	}
}
