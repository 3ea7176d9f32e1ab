/*
 * Share targets; toString gives the lowercase names used in "recipient" values.
 */
package com.sylalix.social.api;

import java.util.Locale;

public enum DestinationType {
    FACEBOOK,
    TWITTER,
    ;
    
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
