// Stand-in for the Facebook Android SDK 3.x, which no registry serves here: the method of a Request.
package com.facebook;

public enum HttpMethod {
    /**
     * Only GET, unlike the SDK, which also has POST and DELETE.
     */
    GET
}
