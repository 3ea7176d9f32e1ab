/*
 * Relationship changes sent per user, each as its lowercase name such as "block".
 */
package com.sylalix.social.api;

import java.util.Locale;

public enum RelationshipAction {
    FOLLOW, UNFOLLOW, BLOCK, UNBLOCK;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
