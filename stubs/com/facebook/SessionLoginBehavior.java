// Stand-in for the Facebook Android SDK 3.x, which no registry serves here: how a Session signs in.
// The stand-in shows no login screen, so the behaviour changes nothing.
package com.facebook;

public enum SessionLoginBehavior {
    /**
     * Only SUPPRESS_SSO is defined, unlike the SDK, which also has SSO_WITH_FALLBACK and SSO_ONLY.
     */
    SUPPRESS_SSO
}
