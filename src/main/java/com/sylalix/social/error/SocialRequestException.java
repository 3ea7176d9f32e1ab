/*
 * Wraps a social request failure as an exception-kind API error, optionally with a localized
 * message resource.
 */
package com.sylalix.social.error;

import android.content.Context;

public class SocialRequestException extends ApiException {

	public SocialRequestException(final Context context, final int errorMessageResId, final Throwable cause) {
		super(context, errorMessageResId, cause);
	}
	
	public SocialRequestException(final Throwable cause) {
		super(cause);
	}
}
