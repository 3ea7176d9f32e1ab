/*
 * Kinds of last-seen markers. toString returns the lowercase wire value, e.g. TIMELINE_CROUTON
 * gives "timeline_crouton", which UpdateLastSeenRequest sends as "type".
 */
package com.sylalix.social.api;

public enum LastSeenType {
    ME("me"),
    FOLLOWING("following"),
    TIMELINE_CROUTON("timeline_crouton"),
    ;
    
    private String string;
    LastSeenType(String s) {
        this.string = s;
    }
    
    @Override
    public String toString() {
        return this.string;
    }
}
