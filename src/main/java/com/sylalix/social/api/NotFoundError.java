/*
 * Maps not-found error names from the server to Android string resource ids for messages. fromName
 * matches, ignoring case, against each lower-cased constant name and returns null for null or
 * unknown names.
 */
package com.sylalix.social.api;

import java.util.Locale;

import ymst.android.sylalix.R;

public enum NotFoundError {

	WORK_FLOW_NOT_FOUND(R.string.social_api_files_error_404_work_flow_not_found),
	NO_ROUTE(R.string.social_api_common_error_404_no_route);

	private int messageResId;

	NotFoundError(int messageResId) {
		this.messageResId = messageResId;
	}

	public static NotFoundError fromName(String name) {
		NotFoundError message = null;
		if (name != null) {
			for (NotFoundError type : NotFoundError.values()) {
				if (name.equalsIgnoreCase(type.toString())) {
					return type;
				}
			}
		}
		return message;
	}

	public int getMessageResId() {
		return messageResId;
	}

	@Override
	public String toString() {
		return name().toLowerCase(Locale.US);
	}
}
