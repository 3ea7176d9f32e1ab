package com.sylalix.social.api;

import java.util.Locale;

/**
 * Contains defined values of relationship states in the SylaLix API.
 */
public enum RelationshipState {
    /**
     * Represents "following" state in which user follows other user.
     */
    FOLLOWING,
    /**
     * Represents "requested" state in which user requested to follow other user.
     */
    REQUESTED,
    /**
     * Represents "blocking" state in which user blocks other user.
     */
    BLOCKING,
    /**
     * Represents "me" state in which the other user is the user himself.
     */
    ME,
    /**
     * Represents state in which the user does not have any established connections with the other user.
     */
    NONE;

    @Override
    public String toString() {
        // Gives the lowercase name. For example, FOLLOWING becomes "following".
        return this.name().toLowerCase(Locale.US);
    }
}
