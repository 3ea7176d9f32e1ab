/*
 * Maps the "type" string of a 403 error body to a message resource id. fromString matches the
 * lowercase constant name ignoring case, so "refused" or "REFUSED" both give REFUSED. It returns
 * null for null or unknown input, and handleError then falls back to the generic 4XX phrase.
 */
package com.sylalix.social.api.request;

import java.util.Locale;

import ymst.android.sylalix.R;

public enum ForbiddenError {
    INSUFFICIENT_PERMISSION(R.string.social_api_common_error_403_insufficient_permission),
    REFUSED(R.string.social_api_common_error_403_refused);

    private int messageId;

    ForbiddenError(int messageId) {
        this.messageId = messageId;
    }

    public static ForbiddenError fromString(String resString) {
        ForbiddenError forbiddenError = null;

        if (resString != null) {
            for (ForbiddenError value : ForbiddenError.values()) {
                if (resString.equalsIgnoreCase(value.toString())) {
                    forbiddenError = value;
                    break;
                }
            }
        }

        return forbiddenError;
    }

    public int getMessageId() {
        return messageId;
    }

    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
