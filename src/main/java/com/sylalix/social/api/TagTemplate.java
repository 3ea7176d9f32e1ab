/*
 * Picks the tag search mode, sent in lowercase as the "template" parameter; only PUBLIC carries a
 * query.
 */
package com.sylalix.social.api;

import java.util.Locale;

public enum TagTemplate {
    SUGGEST, PUBLIC;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
