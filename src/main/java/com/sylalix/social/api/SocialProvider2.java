/*
 * Lists social account providers, parsing names case-insensitively and printing lowercase names
 * for request bodies.
 */
package com.sylalix.social.api;

import java.util.Locale;

import ymst.android.sylalix.util.AppLog;

public enum SocialProvider2 {
	FACEBOOK, 
	TWITTER, 
	GOOGLE, 
	INSTAGRAM, 
	KIK, 
	TUMBLR, 
	UNKNOWN;
	
	public static SocialProvider2 parse(String providerName) {
		// Null, empty and unknown names map to UNKNOWN; for example "Twitter" gives TWITTER, so
		// parse(toString()) round-trips.
		if (providerName == null || providerName.length() < 1) {
			return SocialProvider2.UNKNOWN;
		}
		SocialProvider2 provider = null;
		try {
			provider = SocialProvider2.valueOf(providerName.toUpperCase(Locale.US));
		} catch (IllegalArgumentException ex) {
			AppLog.logWarning("unknown provider name " + providerName);
		}
		if (provider == null) {
			provider = SocialProvider2.UNKNOWN;
		}
		return provider;
	}
	
	@Override
	public String toString() {
		return name().toLowerCase(Locale.US);
	}
}
