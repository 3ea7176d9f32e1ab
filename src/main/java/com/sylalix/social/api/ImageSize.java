/*
 * Picks which image URL is used and the cache-file name part.
 */
package com.sylalix.social.api;

public enum ImageSize {
	SMALL,
	LARGE
}
