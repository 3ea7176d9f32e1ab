// Stand-in for the Facebook Android SDK 3.x, which no registry serves here: the states of a Session.
package com.facebook;

public enum SessionState {
    /**
     * The SDK also has OPENING, which this stub lacks.
     */
    CREATED,
    CREATED_TOKEN_LOADED,
    OPENED,
    OPENED_TOKEN_UPDATED,
    CLOSED_LOGIN_FAILED,
    CLOSED
}
