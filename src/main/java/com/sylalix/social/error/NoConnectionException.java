/*
 * An exception-kind API error whose message is the localized no-connection string.
 */
package com.sylalix.social.error;

import android.content.Context;

import ymst.android.sylalix.R;

public class NoConnectionException extends ApiException {

	public NoConnectionException(final Context context) {
		super(context, R.string.sharer_error_noconnection);
	}
}
