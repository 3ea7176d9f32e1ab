/*
 * Lists the known API error types, each paired with the HTTP status sent for it. Several types
 * share a status, and 400 covers most of them, so a status alone does not identify a type.
 * toString gives the lower-case name, for example invalid_access_token.
 */
package ymst.android.sylalix.api.v2.model.apierror;

import java.util.Locale;

public enum ApiErrorType {

    VALIDATION_ERROR(400),
    INVALID_PROVIDER_TOKEN(400),
    INVALID_FILE_REGISTER_KEY(400),
    INVALID_ACCESS_TOKEN(401),
    INSUFFICIENT_PERMISSION(403),
    REFUSED(403),
    DOCUMENT_NOT_FOUND(404),
    NO_ROUTE(404),
    INVALID_PASSWORD(400),
    INVALID_REFRESH_TOKEN(400),
    INVALID_CLIENT_CREDENTIAL(400),
    TWITTER_RATE_LIMIT_EXCEEDED(400),
    EMAIL_ALREADY_TAKEN(400),
    ACCOUNT_ALREADY_TAKEN(400),
    SCREEN_NAME_ALREADY_TAKEN(400),
    INVALID_PARAMETER(400),
    DESTROYING_LAST_ACCOUNT_FOR_SIGN_IN(400),
    INVALID_RESOURCE_OWNER(400),
    RESOURCE_ALREADY_REGISTERED(400),
    INVALID_RESOURCE_TYPE(400),
    RESOURCE_COUNT_LIMIT_EXCEEDED(400);

    private int mStatusCode;

    ApiErrorType(int statusCode) {
        mStatusCode = statusCode;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
