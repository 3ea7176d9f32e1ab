/*
 * Reports a missing network connection with a fixed localized message taken from a string
 * resource.
 */
package com.sylalix.api.v2.model.exception;

import android.content.Context;

import ymst.android.sylalix.R;

public class NoConnectionException extends RestApiException {
    public NoConnectionException(Context context) {
        super(context, R.string.sharer_error_noconnection);
    }
}
