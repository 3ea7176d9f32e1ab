/*
 * Selects which tag photo listing to fetch; it is sent as the lowercase "collection" parameter,
 * such as "popular".
 */
package com.sylalix.social.api;

import java.util.Locale;

public enum TagCollection {
    POPULAR, FEATURED, ALL;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
