/*
 * Holds a version string and its update Priority, both read from server text.
 */
package com.sylalix.social.api;

import java.util.Locale;

public class AppVersion {
    private String version;
    private Priority priority;
    
    public AppVersion(String version, String priority) {
        this.version = version;
        // Upper-cases in the US locale, so "high" maps to HIGH; an unknown name throws
        // IllegalArgumentException.
        this.priority = Priority.valueOf(priority.toUpperCase(Locale.US));
    }

    public String getVersion() {
        return version;
    }

    public Priority getPriority() {
        return priority;
    }
}
