/*
 * Lists dialog button layouts; toString yields lowercase names such as action_button.
 */
package com.sylalix.social.api;

import java.util.Locale;

public enum DialogType {
	ONLY_CLOSE_BUTTON, ACTION_BUTTON;

	@Override
	public String toString() {
		return name().toLowerCase(Locale.US);
	}
}
