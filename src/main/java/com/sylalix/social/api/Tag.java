/*
 * Holds one tag parsed from server JSON: its name, flags, counts and an optional photo collection,
 * linked to the TagList that created it. parse fills fields only for keys that are present, so
 * absent keys keep their defaults of false, zero or null.
 */
package com.sylalix.social.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.util.AppLog;

public class Tag extends RequestManager {

    private String name;
    private boolean featured;
    private boolean hidden;
    private int photoCount;
    private int photoRequestCount;

    private PhotoCollection photos;
    final TagList owner;

    public Tag(TagList owner, String name) {
        super();
        this.owner = owner;
        this.name = name;
    }

    public Tag(TagList owner, JSONObject obj) throws JSONException {
        super();
        this.owner = owner;
        parse(obj);
    }

    public String getName() {
        return name;
    }

    /**
     * A null object, or one without "name", returns early and leaves every field at its default.
     * TagList.parseTag then drops such a tag because its name is null.
     */
    protected void parse(JSONObject obj) throws JSONException {

        if (obj == null) {
            AppLog.logWarning("json obj is null");
            return;
        }

        if (obj.has("name")) {
            this.name = obj.optString("name");
        } else {
            AppLog.logWarning("tag name is null");
            return;
        }

        if (obj.has("is_featured")) this.featured = obj.optBoolean("is_featured");
        if (obj.has("is_hidden")) this.hidden = obj.optBoolean("is_hidden");
        if (obj.has("photo_count")) this.photoCount = obj.optInt("photo_count");
        if (obj.has("photos_reuqest_count")) this.photoRequestCount = obj.optInt("photos_reuqest_count");

        // photos stays null unless the reply includes a "photos" key.
        if (obj.has("photos")) {
            JSONArray array = obj.optJSONArray("photos");
            this.photos = new PhotoCollection(array);
        }
    }

    public int getPhotoCount() {
        return photoCount;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " : " + name;
    }
}
