/*
 * Update urgency levels, matched by name from server text in AppVersion.
 */
package com.sylalix.social.api;

public enum Priority {
    CRITICAL,
    HIGH,
    MIDDLE,
    LOW;
}
