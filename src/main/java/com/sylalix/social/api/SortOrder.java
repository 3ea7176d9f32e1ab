/*
 * Sort directions; toString gives "asc" or "desc" for query parameters.
 */
package com.sylalix.social.api;

import java.util.Locale;

public enum SortOrder {
    ASC,
    DESC;
    
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
