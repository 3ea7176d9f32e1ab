/*
 * What was clicked, sent lowercased as sub_param only with CLICK events.
 */
package com.sylalix.social.api;

public enum AdSubParam {
    BANNER,
    BUTTON,
    USER_ICON,
    USER_NAME,
    NONE, // avoid null
    ;
}
