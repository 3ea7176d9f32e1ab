/*
 * Feed scopes whose toString gives the lowercase constant name, for example "photo_tag" for
 * PHOTO_TAG.
 */
package com.sylalix.social.api;

import java.util.Locale;

public enum FeedScope {

    /**
     * 全体のフィードを取得
     */
    GLOBAL,

    /**
     * Featured Userのフィードを取得
     */
    FEATURED,

    /**
     * タグ付け写真のフィードを取得
     */
    PHOTO_TAG;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }

}
