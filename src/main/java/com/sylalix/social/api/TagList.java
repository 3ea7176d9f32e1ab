/*
 * Collects tags keyed by name and starts the tag requests that fill the list. suggestTags and
 * searchPublicTags run a TagSearchRequest, whose result parsing calls parseTags on this list and
 * stores the server total in totalCount. fetchTagPhotos runs a TagPhotosRequest that fills a
 * caller-supplied PhotoCollection and sets photoCount. validateTag is the shared tag-name rule
 * that both request types apply in shouldValidate.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ApiRequest;
import com.sylalix.social.api.request.ResponseCallback;
import ymst.android.sylalix.R;
import ymst.android.sylalix.util.AppLog;

public class TagList extends RequestManager {

    /**
     * Keys are tag names, so a second tag with the same name replaces the earlier Tag object but
     * keeps its original position in the insertion order.
     */
    private Map<String, Tag> tagMap = Collections.synchronizedMap(new LinkedHashMap<String, Tag>());

    /**
     * Set from the reply by TagSearchRequest; photoCount is set by TagPhotosRequest, and clear
     * resets both to zero.
     */
    public int totalCount;
    public int photoCount;

    public TagList() {
        super();
    }

    /**
     * Each array element is read as a tag object itself, not as a wrapper with a "tag" key.
     */
    public TagList(JSONArray array) throws JSONException {
        this();
        if (array != null) {
            int length = array.length();
            for (int i = 0; i < length; i++) {
                JSONObject obj = array.getJSONObject(i);
                parseTags(obj, true);
            }
        }
    }

    /**
     * Checks run in order: null or empty gives the too-short error, more than 32 characters gives
     * the too-long error, then the character rule applies. For example, a 33-character name fails
     * on length before the pattern is tried, and "my-tag" fails the pattern on its hyphen.
     */
    public static void validateTag(Context context, String name) throws ApiException {

        if (name == null) {
            AppLog.logWarning("tag is null");
            throw new ApiException(context, R.string.social_api_tags_validate_length_too_short_error);
        }

        int length = name.length();
        if (length == 0) {
            AppLog.logWarning("valid tag length must be greater than 0");
            throw new ApiException(context, R.string.social_api_tags_validate_length_too_short_error);
        }

        if (length > 32) {
            AppLog.logWarning("valid tag length must be less than 33 but " + name + " has " + length + " character long");
            throw new ApiException(context, R.string.social_api_tags_validate_length_too_long_error);
        }

        // matches() must cover the whole string, so only ASCII letters, digits and underscores
        // pass; the length bound repeats the checks above.
        String regex = "[a-zA-Z0-9_]{1,32}+";

        if (!Pattern.compile(regex).matcher(name).matches()) {
            AppLog.logWarning("Illegal character is included in " + name + " which must match to " + regex);
            throw new ApiException(context, R.string.social_api_tags_validate_tag_contains_invalid_character_error);
        }
    }

    public ApiRequest<TagList> suggestTags(Context context, int offset, int count, Map<String, String> extraParams,
            ResponseCallback<TagList> callback) {

        // Suggestions pass an empty query, and TagSearchRequest adds no "query" parameter for the
        // SUGGEST template.
        TagSearchRequest request = new TagSearchRequest(this, context, offset, count, "",
                TagTemplate.SUGGEST, extraParams);
        ApiRequest<TagList> result = newRequest(context, callback);
        result.execute(request);
        return result;
    }

    public ApiRequest<PhotoCollection> fetchTagPhotos(Context context, TagCollection collection, String name,
            int offset, int count, Map<String, String> extraParams, PhotoCollection photos,
            ResponseCallback<PhotoCollection> callback) {

        TagPhotosRequest request = new TagPhotosRequest(this, context, name, collection, offset, count,
                extraParams, photos);
        ApiRequest<PhotoCollection> result = newRequest(context, callback);
        result.execute(request);
        return result;
    }

    public ApiRequest<TagList> searchPublicTags(Context context, String name, int offset, int count,
            Map<String, String> extraParams, ResponseCallback<TagList> callback) {

        TagSearchRequest request = new TagSearchRequest(this, context, offset, count, name, TagTemplate.PUBLIC,
                extraParams);
        ApiRequest<TagList> result = newRequest(context, callback);
        result.execute(request);
        return result;
    }

    /**
     * Returns a new list copied from the map values, so later changes to the map do not alter a
     * list already handed out.
     */
    public List<Tag> getTags() {
        if (tagMap == null || tagMap.values() == null) {
            AppLog.logWarning("Tags map is null");
            return null;
        }

        return new ArrayList<Tag>(tagMap.values());
    }

    protected void parseTag(JSONObject obj) throws JSONException {
        if (tagMap == null) {
            AppLog.logWarning("tags map is null");
        } else {
            Tag tag = new Tag(this, obj);
            // Tags without a name, such as ones whose JSON lacked "name", are skipped rather than
            // stored under a null key.
            if (tag != null && tag.getName() != null) {
                tagMap.put(tag.getName(), tag);
            }
        }
    }

    /**
     * With isModel true the object itself is a tag; with false only its "tag" member is. In both
     * cases a "tags" array is then walked and each element is parsed as a tag, recursing into any
     * nested "tags" arrays.
     */
    protected void parseTags(JSONObject obj, boolean isModel) throws JSONException {
        if (obj == null) {
            AppLog.logWarning("obj is null");
            return;
        }

        if (isModel) {
            parseTag(obj);
        } else {

            if (obj.has("tag")) {
                parseTag(obj.optJSONObject("tag"));
            }
        }

        if (obj.has("tags")) {
            JSONArray array = obj.optJSONArray("tags");
            for (int i = 0; i < array.length(); i++) {
                parseTags((JSONObject) array.get(i), true);
            }
        }
    }

    public int getTagCount() {
        return size();
    }

    public int getTotalCount() {
        return totalCount;
    }

    protected int size() {
        return tagMap != null ? tagMap.size() : 0;
    }

    /**
     * Empties the map and zeroes both counters so the list can be reused for a fresh search.
     */
    public void clear() {
        if (tagMap != null) {
            tagMap.clear();
        }
        totalCount = 0;
        photoCount = 0;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " with " + size() + " items";
    }
}
