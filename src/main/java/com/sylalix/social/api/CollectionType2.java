/*
 * Enumerates collection kinds; toString gives the lowercase name, e.g.
 * candidates_for_profile_board.
 */
package com.sylalix.social.api;

import java.util.Locale;

public enum CollectionType2 {
	DEFAULT,
	CANDIDATES_FOR_PROFILE_BOARD;
	
	@Override
	public String toString() {
		return name().toLowerCase(Locale.US);
	}
}
