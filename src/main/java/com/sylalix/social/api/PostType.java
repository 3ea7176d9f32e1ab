/*
 * Classifies a post as ad, repost or normal, parsing wire strings case-insensitively and printing
 * lowercase names.
 */
package com.sylalix.social.api;

import java.util.Locale;

import ymst.android.sylalix.util.AppLog;

public enum PostType {
	AD,
	REPOST,
	NORMAL;
	
	public static PostType parse(String typeName) {
		// Null, empty and unrecognised names all fall back to NORMAL; for example "Repost" gives
		// REPOST and "story" gives NORMAL.
		if (typeName == null || typeName.length() < 1) {
			return PostType.NORMAL;
		}
		PostType postType = null;
		try {
			postType = PostType.valueOf(typeName.toUpperCase(Locale.US));
		} catch (IllegalArgumentException ex) {
			AppLog.logWarning("Unknown post type " + typeName);
		}
		if (postType == null) {
			postType = PostType.NORMAL;
		}
		return postType;
	}
	
	@Override
	public String toString() {
		return name().toLowerCase(Locale.US);
	}
}
