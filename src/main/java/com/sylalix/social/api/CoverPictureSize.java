/*
 * Cover picture sizes whose lowercase names, such as "keep640", become the size fragment of asset
 * request paths.
 */
package com.sylalix.social.api;

import java.util.Locale;

public enum CoverPictureSize {

    ORIGINAL,

    /** 最大240ピクセル */
    KEEP240,

    /** 最大640ピクセル */
    KEEP640;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }

}
