/*
 * Each constant carries the string resource id of its message, and fromName finds a constant by
 * name ignoring case, returning null for null or unknown names.
 */
package com.sylalix.social.api;

import ymst.android.sylalix.R;

/**
 * Error types reported by the SylaLix API when issuing request to update relationship state.
 */
public enum RelationshipUpdateError {
    INVALID_ACTION(R.string.social_api_relationships_update_error_400_invalid_action),
    NOT_FOLLOWING(R.string.social_api_relationships_update_error_400_not_following),
    BLOCKED(R.string.social_api_relationships_update_error_400_blocked);
    
    /**
     * The -1 is only an initializer; each constant sets its own id in the constructor.
     */
    private int messageResourceId = -1;

    RelationshipUpdateError(final int messageResourceId) {
        this.messageResourceId = messageResourceId;
    }

    public static RelationshipUpdateError fromName(final String name) {
        if (name == null) {
            return null;
        }
        RelationshipUpdateError[] all = RelationshipUpdateError.values();
        for (RelationshipUpdateError e : all) {
            // toString is not overridden here, so this compares against the uppercase constant
            // name; equalsIgnoreCase still lets "not_following" match NOT_FOLLOWING.
            if (name.equalsIgnoreCase(e.toString())) {
                return e;
            }
        }
        return null;
    }

    public int getMessageResourceId() {
        return this.messageResourceId;
    }
}
