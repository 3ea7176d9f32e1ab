/*
 * Maps the "type" string of a 404 error body to a generic message resource id, matching the
 * lowercase constant name and ignoring case. It returns null for null or unknown types.
 * handleError also compares against DOCUMENT_NOT_FOUND's toString first, to give photo and user
 * requests their own messages.
 */
package com.sylalix.social.api.request;

import java.util.Locale;

import ymst.android.sylalix.R;

public enum NotFoundError {
    DOCUMENT_NOT_FOUND(R.string.social_api_common_error_404_document_not_found),
    NO_ROUTE(R.string.social_api_common_error_404_no_route);

    private int messageId;

    NotFoundError(int messageId) {
        this.messageId = messageId;
    }

    public static NotFoundError fromString(String resString) {
        NotFoundError notFoundError = null;

        if (resString != null) {
            for (NotFoundError value : NotFoundError.values()) {
                if (resString.equalsIgnoreCase(value.toString())) {
                    notFoundError = value;
                    break;
                }
            }
        }

        return notFoundError;
    }

    public int getMessageId() {
        return messageId;
    }

    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
