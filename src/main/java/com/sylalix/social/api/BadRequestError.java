/*
 * Maps the error names a server sends for a rejected file request to Android string resource ids
 * for user-facing messages. fromName compares the name, ignoring case, with each constant's
 * lower-cased name and returns null for null or unknown input.
 */
package com.sylalix.social.api;

import java.util.Locale;

import ymst.android.sylalix.R;

public enum BadRequestError {

	INVALID_CONTENT_LENGTH(R.string.social_api_files_error_400_invalid_content_length),
	INVALID_DIGEST(R.string.social_api_files_error_400_invalid_digest),
	CONTENT_TOO_LARGE(R.string.social_api_files_error_400_content_too_large),
	CONTENT_TOO_MANY_PIXELS(R.string.social_api_files_error_400_content_too_many_pixels),
	UNSUPPORTED_FILE_TYPE(R.string.social_api_files_error_400_unsupported_file_type);

	private int messageResId;

	BadRequestError(int messageResId) {
		this.messageResId = messageResId;
	}

	/**
	 * For example, "Content_Too_Large" equals "content_too_large" when case is ignored, so it
	 * yields CONTENT_TOO_LARGE.
	 */
	public static BadRequestError fromName(String name) {
		BadRequestError message = null;
		if (name != null) {
			for (BadRequestError type : BadRequestError.values()) {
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
