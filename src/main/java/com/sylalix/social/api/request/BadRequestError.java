/*
 * Maps the "type" string from a 400 error body to a string resource id for the message shown to
 * the user. fromString compares its input, ignoring case, against each constant's toString, which
 * is the constant name in lowercase. It returns null when the input is null or nothing matches.
 * BaseRequest uses this lookup when building an exception in parseError and when choosing a
 * message in handleError.
 */
package com.sylalix.social.api.request;

import java.util.Locale;

import ymst.android.sylalix.R;

public enum BadRequestError {
    INVALID_CLIENT_CREDIENTIAL(R.string.social_api_common_error_400_invalid_client_credential),
    EMAIL_ALREADY_TAKEN(R.string.social_api_common_error_400_email_already_taken),
    ACCOUNT_ALREADY_TAKEN(R.string.social_api_common_error_400_account_already_taken),
    SCREEN_NAME_ALREADY_TAKEN(R.string.social_api_common_error_400_screen_name_already_taken),
    VALIDATION_ERROR(R.string.social_api_common_error_400_validation_error),
    INVALID_PROVIDER_TOKEN(R.string.social_api_common_error_400_invalid_provider_token),
    INVALID_PARAMETER(R.string.social_api_common_error_400_invalid_parameter),
    DESTROYING_LAST_ACCOUNT_FOR_SIGN_IN(R.string.social_api_common_error_400_unable_to_delete_the_last_account_for_signin),
    /**
     * These two constants share the generic operation-failure message instead of having a message
     * of their own.
     */
    TWITTER_RATE_LIMIT_EXCEEDED(R.string.social_api_common_error_operation_failure),
    INVALID_FILE_REGISTER_KEY(R.string.social_api_common_error_operation_failure);

    private int messageId;

    BadRequestError(int messageId) {
        this.messageId = messageId;
    }

    public static BadRequestError fromString(String resString) {
        BadRequestError badRequestError = null;

        if (resString != null) {
            for (BadRequestError value : BadRequestError.values()) {
                if (resString.equalsIgnoreCase(value.toString())) {
                    badRequestError = value;
                    break;
                }
            }
        }

        return badRequestError;
    }

    public int getMessageId() {
        return messageId;
    }

    @Override
    public String toString() {
        // Locale.US keeps lowercasing stable under locales such as Turkish, where "I" would become
        // a dotless i and no server type would match.
        return name().toLowerCase(Locale.US);
    }
}
