/*
 * Maps the error names a profile board request can fail with to the string resource ids of their
 * messages.
 */
package com.sylalix.social.api;

import java.util.Locale;

import ymst.android.sylalix.R;

public enum ProfileBoardError {
    RESOURCE_ALREADY_REGISTERED(R.string.social_api_profile_board_error_400_resource_already_registered),
    INVALID_RESOURCE_OWNER(R.string.social_api_profile_board_error_400_invalid_resource_owner),
    INVALID_RESOURCE_TYPE(R.string.social_api_profile_board_error_400_invalid_resource_type),
    RESOURCE_COUNT_LIMIT_EXCEEDED(R.string.social_api_profile_board_error_400_resource_count_limit_exceeded)
    ;

    ProfileBoardError(int msgId) {
        this.messageResourceId = msgId;
    }

    /**
     * Matching ignores case against toString's lowercase name, so both
     * "resource_already_registered" and "RESOURCE_ALREADY_REGISTERED" give
     * RESOURCE_ALREADY_REGISTERED; null or unmatched input gives null.
     */
    public static ProfileBoardError fromName(String str) {
        if (str == null) {
            return null;
        }
        ProfileBoardError[] all = ProfileBoardError.values();
        for (ProfileBoardError e : all) {
            if (str.equalsIgnoreCase(e.toString())) {
                return e;
            }
        }
        return null;
    }

    public int getMessageResourceId() {
        return this.messageResourceId;
    }

    @Override
    public String toString() {
        // Locale.US keeps the lowercasing independent of the device locale.
        return this.name().toLowerCase(Locale.US);
    }

    private int messageResourceId;
}
