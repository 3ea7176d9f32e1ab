/*
 * Maps the 4xx status codes that have no type-based lookup (401, 406 and 410) to message resource
 * ids. fromHttpCode scans the constants for an equal code and returns null when none matches, such
 * as 409. handleError calls it only for 4xx codes other than 400, 403 and 404, so those three
 * never reach it.
 */
package com.sylalix.social.api.request;

import java.util.Locale;

import org.apache.http.HttpStatus;

import ymst.android.sylalix.R;

public enum ClientError {
    NOT_ACCEPTABLE(HttpStatus.SC_NOT_ACCEPTABLE, R.string.social_api_common_error_406_not_acceptable),
    GONE(HttpStatus.SC_GONE, R.string.social_api_common_error_410_service_gone),
    INVALID_ACCESS_TOKEN(HttpStatus.SC_UNAUTHORIZED, R.string.social_api_common_error_401_unauthorization);

    private int httpCode = -1;
    private int messageId = -1;

    ClientError(int httpCode, int messageId) {
        this.httpCode = httpCode;
        this.messageId = messageId;
    }

    public static ClientError fromHttpCode(int httpCode) {
        ClientError clientError = null;

        for (ClientError error : ClientError.values()) {
            if (error.httpCode == httpCode) {
                clientError = error;
                break;
            }
        }

        return clientError;
    }

    public int getMessageId() {
        return messageId;
    }

    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
