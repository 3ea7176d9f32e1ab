/*
 * Maps the 5xx status codes 500, 502 and 503 to message resource ids. fromHttpCode scans the
 * constants for an equal code and returns null when none matches. For example, 504 gives null, and
 * handleError then uses the generic 5XX reason phrase from getReasonPhrase2. toString gives the
 * lowercase constant name.
 */
package com.sylalix.social.api.request;

import java.util.Locale;

import org.apache.http.HttpStatus;

import ymst.android.sylalix.R;

public enum ServerError {
    INTERNAL_SERVER_ERROR(HttpStatus.SC_INTERNAL_SERVER_ERROR, R.string.social_api_common_error_500_internal_server_error),
    BAD_GATEWAY(HttpStatus.SC_BAD_GATEWAY, R.string.social_api_common_error_502_bad_gateway),
    SERVICE_UNAVAILABLE(HttpStatus.SC_SERVICE_UNAVAILABLE, R.string.social_api_common_error_503_service_unavailable);

    private int httpCode;
    private int messageId;

    ServerError(int httpCode, int messageId) {
        this.httpCode = httpCode;
        this.messageId = messageId;
    }

    public static ServerError fromHttpCode(int httpCode) {
        ServerError serverError = null;

        for (ServerError error : ServerError.values()) {
            if (error.httpCode == httpCode) {
                serverError = error;
                break;
            }
        }

        return serverError;
    }

    public int getMessageId() {
        return messageId;
    }

    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
