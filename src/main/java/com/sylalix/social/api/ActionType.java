/*
 * Lists what an entry's action does; toString gives lowercase constant names.
 */
package com.sylalix.social.api;

import java.util.Locale;

public enum ActionType {
	OPEN_EXTERNAL_APPLICATION, OPEN_INTERNAL_ACTIVITY, NOOP;

	@Override
	public String toString() {
		return name().toLowerCase(Locale.US);
	}
}
