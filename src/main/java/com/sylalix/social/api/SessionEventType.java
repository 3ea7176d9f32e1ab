/*
 * Names the picture events that SessionEventRequest reports, each sent as its lowercase name such
 * as "take_picture".
 */
package com.sylalix.social.api;

import java.util.Locale;

public enum SessionEventType {
    TAKE_PICTURE, IMPORT_PICTURE, SAVE_PICTURE, DISCARD_PICTURE;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
