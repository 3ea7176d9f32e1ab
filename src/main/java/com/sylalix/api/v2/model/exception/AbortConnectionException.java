/*
 * A RestApiException subtype with no state of its own; each of its five constructors passes its
 * arguments unchanged to the matching parent constructor, so the error type, status code and
 * message are set exactly as the parent sets them.
 */
package com.sylalix.api.v2.model.exception;

import android.content.Context;

public class AbortConnectionException extends RestApiException {
    private static final long serialVersionUID = 1L;

    public AbortConnectionException(int statusErrorCode, String errorReponseBody) {
        super(statusErrorCode, errorReponseBody);
    }

    public AbortConnectionException(Throwable exception) {
        super(exception);
    }

    public AbortConnectionException(String errMsg) {
        super(errMsg);
    }

    public AbortConnectionException(Context context, int resId) {
        super(context, resId);
    }

    public AbortConnectionException(Context context, int resId, Throwable ex) {
        super(context, resId, ex);
    }

}
