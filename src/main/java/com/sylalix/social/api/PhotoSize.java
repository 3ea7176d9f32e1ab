package com.sylalix.social.api;

import java.util.Locale;

/**
 * Type of size.
 */
public enum PhotoSize {
	/** Original size */
	ORIGINAL,
	/** Size of the picture is utmost 120. */
	SQUARE120,
	/** Size of the picture is utmost 240. */
	SQUARE240,
	/** Size of the picture is utmost 480. */
	SQUARE480;

	private String label;

	private PhotoSize() {
		// Locale.US keeps lowercasing independent of the device locale. For example, SQUARE120
		// becomes "square120".
		label = name().toLowerCase(Locale.US);
	}

	@Override
	public String toString() {
		return label;
	}
}
