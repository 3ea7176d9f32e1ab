/*
 * Keeps a name-keyed, insertion-ordered set of Tag entries and builds the REST requests for tag
 * search, single-tag lookup, a tag's photo list and tag reporting. Each public request method
 * wraps one of the inner action classes in a task from getActionTask, executes it at once and
 * returns the task. On a 200 response the index and show actions merge the parsed tags into this
 * same Tags instance and return it, so results pile up across calls until clear is called. Photo
 * listing instead fills a Photos container the caller passes in. validateTag guards every request
 * that carries a tag name.
 */
package com.sylalix.api.v2.model;

import android.content.Context;

import com.sylalix.api.v2.model.exception.RestApiException;
import com.sylalix.api.v2.model.task.RestApiActionInterface;
import com.sylalix.api.v2.model.task.RestApiActionTask;
import com.sylalix.api.v2.model.task.RestApiBaseAction;
import com.sylalix.api.v2.model.task.RestApiEventHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.R;
import ymst.android.sylalix.util.Log;

public class Tags extends BaseModel {
    public static final String MODEL_KEY_SINGLE = "tag";
    public static final String MODEL_KEY_PLURAL = "tags";

    /**
     * Sent as the "template" query value by IndexAction; toString lowercases it, so SUGGEST
     * becomes "suggest".
     */
    public enum TemplateType {
        SUGGEST, PUBLIC;
        @Override
        public String toString() {
            return name().toLowerCase(Locale.US);
        }
    }

    /**
     * Sent as the "collection" query value by ListPhotosAction, e.g. FEATURED becomes "featured".
     */
    public enum CollectionType {
        POPULAR, FEATURED, ALL;
        @Override
        public String toString() {
            return name().toLowerCase(Locale.US);
        }
    }

    public static final String KEY_NAME = "name";
    public static final String KEY_IS_FEATURED = "is_featured";
    public static final String KEY_IS_HIDDEN = "is_hidden";
    public static final String KEY_PHOTO_COUNT = "photo_count";
    public static final String KEY_PHOTOS_REQUEST_COUNT = "photos_reuqest_count";

    public static final String API_TAGS = "/v2/tags";
    public static final String API_SHOW_TEMPLATE = "/v2/tags/%s";
    public static final String API_REPORT_TEMPLATE = "/v2/tags/%s/report";

    public static final String API_LIST_PHOTOS_TEMPLATE = "/v2/tags/%s/photos";

    /**
     * Allows only ASCII letters, digits and underscore, 1 to 32 of them. validateTag checks length
     * before matching, so in practice this decides only the characters: "cat_2" matches, "cat-2"
     * does not.
     */
    public static final String VALID_TAG_PATTERN =  "[a-zA-Z0-9_]{1,32}+";

    public static final String KEY_REQUEST_TEMPLATE = "template";
    public static final String KEY_COMMENT = "comment";

    /**
     * Set from the pagination total after each successful index response; 0 until then and after
     * clear.
     */
    public int mLastTotalOfListTags;
    /**
     * Set from the pagination total after each successful photo listing, on this outer Tags and
     * not on the Photos container.
     */
    public int mLastTotalOfListPhotos;
    /**
     * Keyed by tag name, so a second tag with the same name replaces the first value.
     */
    private Map<String, Tag> mTagsMap;

    public Tags() {
        // LinkedHashMap keeps the order in which names first arrived, and re-putting an existing
        // name does not move it; the synchronized wrapper lets tasks and callers put and get on
        // different threads.
        mTagsMap = Collections.synchronizedMap(new LinkedHashMap<String, Tag>());
    }

    /**
     * Each array element is treated as a tag object itself (directModel true); a null array gives
     * an empty collection, and a non-object element makes getJSONObject throw.
     */
    public Tags(JSONArray jsonArray) throws JSONException {
        this();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jobj = jsonArray.getJSONObject(i);
                parseJson(jobj, true);
            }
        }
    }

    /**
     * Returns a new list copied from the map values, so changing the list does not change this
     * collection.
     */
    public List<Tag> getTagList() {
        List<Tag> list = null;
        if (mTagsMap != null && mTagsMap.values() != null) {
            list = new ArrayList<Tag>(mTagsMap.values());
        } else {
            Log.e("Tags map is null");
        }
        return list;
    }

    public Tag getTag(String name) {
        Tag result =  null;
        if (mTagsMap == null) {
            Log.e("tags map is null");
        } else {
            result = mTagsMap.get(name);
        }
        return result;
    }

    /**
     * Stores a fresh Tag made by the no-argument constructor under the given name, replacing any
     * earlier entry; that Tag's getName returns null because nothing sets its name.
     */
    public Tag putTag(String name) {
        Tag tag =  null;
        if (mTagsMap == null) {
            Log.e("tags map is null");
        } else {
            tag = new Tag();
            mTagsMap.put(name, tag);
        }
        return tag;
    }

    public int size() {
        return getDataSize();
    }

    /**
     * Reflects only the most recent successful index response, not the number of tags held.
     */
    public int getTotalOfTagsPagination() {
        return mLastTotalOfListTags;
    }

    /**
     * not implemented
     */
    @Override
    protected Object toJson() throws JSONException {
        return null;
    }

    @Override
    protected void parseJson(JSONObject json) throws JSONException {
        if (mTagsMap == null) {
            Log.e("tags map is null");
        } else {
            final Tag tag = new Tag(json);
            if (tag != null && tag.getName() != null) {
                mTagsMap.put(tag.getName(), tag);
            }
        }
    }

    /**
     * With directModel true the object itself is a tag; with false it is a response wrapper and
     * only its "tag" child is parsed. In both cases a "tags" array in the same object is then
     * walked recursively, e.g. {"tags":[{"name":"a"},{"name":"b"}]} with false adds a and b.
     */
    protected void parseJson(JSONObject json, boolean directModel) throws JSONException {
        if (json == null) {
            Log.e("obj is null");
        } else {
            if (directModel) {
                parseJson(json);
            } else if (json.has(MODEL_KEY_SINGLE)) {
                JSONObject jobj = json.optJSONObject(MODEL_KEY_SINGLE);
                parseJson(jobj);
            }

            if (json.has(MODEL_KEY_PLURAL)) {
                JSONArray jobjList = json.optJSONArray(MODEL_KEY_PLURAL);
                for (int i = 0; i < jobjList.length(); i++) {
                    // Recursing with true means each array element is added, and any "tags" array
                    // nested inside an element is added too.
                    parseJson((JSONObject) jobjList.get(i), true);
                }
            }
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " with " + getDataSize() + " items";
    }

    @Override
    protected int getDataSize() {
        return mTagsMap != null ? mTagsMap.size() : 0;
    }

    /**
     * Non-static so its request methods can call through to the enclosing Tags; a Tag can only be
     * built from a Tags instance.
     */
    public class Tag extends BaseModel {

        private String mTagName;
        private boolean mIsFeatured;
        private boolean mIsHidden;
        private int mPhotoCount;
        private int mPhotosRequestCount;

        /**
         * Null unless the tag JSON carried a "photos" array.
         */
        private Photos mSamplePhotos;

        public Tag() {
        }

        public Tag(String name) {
            mTagName = name;
        }

        /**
         * This call resolves to Tag's own parseJson, not the outer collection's.
         */
        public Tag(JSONObject json) throws JSONException {
            parseJson(json);
        }

        public String getName() {
            return mTagName;
        }

        public boolean isFeatured() {
            return mIsFeatured;
        }

        public boolean isHidden() {
            return mIsHidden;
        }

        public int getPhotoCount() {
            return mPhotoCount;
        }

        public int getPhotosRequestCount() {
            return mPhotosRequestCount;
        }

        public Photos getSamplePhotos() {
            return mSamplePhotos;
        }

        @Override
        protected int getDataSize() {
            // A single tag always counts as one item.
            return 1;
        }

        /**
         * not implemented
         */
        @Override
        protected Object toJson() throws JSONException {
            return null;
        }

        /**
         * The response is merged into the enclosing Tags as a new Tag object under the same name;
         * this Tag instance itself is not updated.
         */
        public RestApiActionTask<Tags> showTag(Context context, RestApiEventHandler<Tags> handler) {
            return Tags.this.showTag(context, mTagName, handler);
        }

        public RestApiActionTask<Void> report(Context context, String comment, RestApiEventHandler<Void> handler) {
            return Tags.this.reportTagUnderTaboo(context, mTagName, comment, handler);
        }

        public RestApiActionTask<Photos> listPhotos(Context context, CollectionType collectionType, int offset, int count, Map<String, String> filters,
                Photos targetContainer, RestApiEventHandler<Photos> handler) {
            return Tags.this.listPhotos(context, collectionType, mTagName, offset, count, filters, targetContainer, handler);
        }

        @Override
        protected void parseJson(JSONObject json) throws JSONException {
            if (json == null) {
                Log.e("json obj is null");
            } else if (json.has(KEY_NAME)) {
                mTagName = json.optString(KEY_NAME);
                if (json.has(KEY_IS_FEATURED)) {
                    mIsFeatured = json.optBoolean(KEY_IS_FEATURED);
                }
                if (json.has(KEY_IS_HIDDEN)) {
                    mIsHidden = json.optBoolean(KEY_IS_HIDDEN);
                }
                if (json.has(KEY_PHOTO_COUNT)) {
                    mPhotoCount = json.optInt(KEY_PHOTO_COUNT);
                }
                if (json.has(KEY_PHOTOS_REQUEST_COUNT)) {
                    mPhotosRequestCount = json.optInt(KEY_PHOTOS_REQUEST_COUNT);
                }

                if (json.has("photos")) {
                    JSONArray photos = json.optJSONArray("photos");
                    // Builds the sample photo container from the array in the tag JSON.
                    mSamplePhotos = new Photos(photos);
                }
            } else {
                Log.e("tag name is null");
            }
        }

        @Override
        public String toString() {
            return getClass().getSimpleName() + " : " + mTagName;
        }
    }

    /**
     * GET on /v2/tags, used for both the suggest and public templates.
     */
    protected class IndexAction extends RestApiBaseAction<Tags> {

        private String mTagName;
        private TemplateType mType;
        private Map<String, String> mQuery;

        public IndexAction(Context context, int offset, int count, String tagName, TemplateType type, Map<String, String> query) {
            super(context);
            mTagName = tagName;
            mType = type;

            // Copies the caller's map, so later changes to it do not affect this request.
            mQuery = new HashMap<String, String>();
            if (query != null) {
                Iterator<?> iKey = query.keySet().iterator();
                while (iKey.hasNext()) {
                    final String key = String.valueOf(iKey.next());
                    mQuery.put(key, query.get(key));
                }
            }

            // Written after the copy, so offset, count and template override any same-named caller
            // entries. Example: offset 20, count 10, PUBLIC "cat" gives offset "20", count "10",
            // template "public", query "cat", plus the caller's other keys.
            mQuery.put("offset", String.valueOf(offset));
            mQuery.put("count", String.valueOf(count));
            mQuery.put(KEY_REQUEST_TEMPLATE, mType.toString());
            // Only the public template sends the tag name as "query"; the suggest template sends
            // none.
            switch (mType) {
            case PUBLIC:
                mQuery.put("query", tagName);
                break;
                default:
            }
        }

        @Override
        public String getApi() {
           return API_TAGS;
        }

        @Override
        public Map<String, String> getApiParameter() {
            return mQuery;
        }

        @Override
        public ActionType getActionType() {
            return ActionType.GET;
        }

        @Override
        public boolean isSuccessStatusCode(int statusCode) {
            boolean result = true;
            // Only 200 counts as success; any other code is logged and rejected.
            if (statusCode == 200) {

            } else {
                Log.e("statusCode " + statusCode + " is not expected");
                result = false;
            }
            return result;
        }

        @Override
        public boolean prepare() throws RestApiException {
            boolean result = true;
            // Only the public template has a tag name to check; validateTag throws
            // RestApiException for a bad name. SUGGEST passes with no check, and any other value
            // returns false.
            switch (mType) {
            case PUBLIC:
                Tags.validateTag(mContext, mTagName);
                break;
            case SUGGEST:
                break;
            default:
                Log.e("Unknown type");
                result = false;
            }
            return result;
        }

        @Override
        public Tags handleResponse(int statusCode, JSONObject obj) throws JSONException {
            Tags tags = null;
            Log.d("StatusCode : " + statusCode + "\n" + (obj != null ? obj.toString(2) : obj));
            if (statusCode == 200) {
                // Success
                if (obj != null && obj.has(Tags.MODEL_KEY_PLURAL)) {
                    // false makes parseJson also pick up a "tag" object if the body holds one,
                    // alongside the "tags" array.
                    Tags.this.parseJson(obj, false);
                    mLastTotalOfListTags = getPaginationResultSetTotal();
                    tags = Tags.this;
                }
            }
            return tags;
        }
    }

    public RestApiActionTask<Tags> getSuggestIndex(Context context, int offset, int count, Map<String, String> query, RestApiEventHandler<Tags> handler) {
        // The suggest template neither validates nor sends a tag name, so an empty string is
        // passed.
        RestApiActionInterface action = new IndexAction(context, offset, count, "", TemplateType.SUGGEST, query);
        RestApiActionTask<Tags> task = getActionTask(context, handler);
        task.execute(action);
        return task;
    }

    public RestApiActionTask<Tags> getPublicIndex(Context context, String tagName, int offset, int count, Map<String, String> query, RestApiEventHandler<Tags> handler) {
        RestApiActionInterface action = new IndexAction(context, offset, count, tagName, TemplateType.PUBLIC, query);
        RestApiActionTask<Tags> task = getActionTask(context, handler);
        task.execute(action);
        return task;
    }

    /**
     * GET on the path of one tag; String.format puts the name straight into the path, e.g. "cat_2"
     * gives /v2/tags/cat_2.
     */
    protected class ShowAction extends RestApiBaseAction<Tags> {

        private String mTagName;

        public ShowAction(Context context, String tagName) {
            super(context);
            mTagName = tagName;
        }

        @Override
        public String getApi() {
            return String.format(Locale.US, API_SHOW_TEMPLATE, mTagName);
        }

        @Override
        public ActionType getActionType() {
            return ActionType.GET;
        }

        @Override
        public boolean isSuccessStatusCode(int statusCode) {
            boolean result = true;
            if (statusCode == 200) {

            } else {
               Log.e("statusCode " + statusCode + " is not expected");
               result = false;
            }
            return result;
        }

        @Override
        public boolean prepare() throws RestApiException {
            Tags.validateTag(mContext, mTagName);
            return true;
        }

        @Override
        public Tags handleResponse(int statusCode, JSONObject obj) throws JSONException {
            Tags tags = null;
            Log.d("StatusCode : " + statusCode + "\n" + (obj != null ? obj.toString(2) : obj));
            if (statusCode == 200) {
                // Success
                if (obj != null && obj.has(Tags.MODEL_KEY_SINGLE)) {
                    Tags.this.parseJson(obj, false);
                    tags = Tags.this;
                }
            }
            return tags;
        }
    }

    public RestApiActionTask<Tags> showTag(Context context, String tagName, RestApiEventHandler<Tags> handler) {
        RestApiActionInterface action = new ShowAction(context, tagName);
        RestApiActionTask<Tags> task = getActionTask(context, handler);
        task.execute(action);
        return task;
    }

    public RestApiActionTask<Photos> listPhotos(Context context, CollectionType type, String tagName, int offset, int count, Map<String, String> query,
            Photos targetContainer, RestApiEventHandler<Photos> handler) {
        RestApiActionInterface action = new ListPhotosAction(context, tagName, type, offset, count, query, targetContainer);
        RestApiActionTask<Photos> task = getActionTask(context, handler);
        task.execute(action);
        return task;
    }

    /**
     * GET on a tag's photo path, appending the results to a Photos container supplied by the
     * caller.
     */
    protected class ListPhotosAction extends RestApiBaseAction<Photos> {

        private String mTagName;
        private Photos mTargetContainer;
        private Map<String, String> mQuery;

        public ListPhotosAction(Context context, String tagName, CollectionType type, int offset, int count, Map<String, String> query,
                Photos targetContainer) {
            super(context);
            mTagName = tagName;
            mTargetContainer = targetContainer;

            mQuery = new HashMap<String, String>();
            if (query != null) {
                Iterator<?> iKey = query.keySet().iterator();
                while (iKey.hasNext()) {
                    final String key = String.valueOf(iKey.next());
                    mQuery.put(key, query.get(key));
                }
            }

            // Added after copying the caller's query, so these three keys win over caller entries
            // of the same name.
            mQuery.put("offset", String.valueOf(offset));
            mQuery.put("count", String.valueOf(count));
            mQuery.put("collection", type.toString());
        }

        @Override
        public String getApi() {
           return String.format(Locale.US, API_LIST_PHOTOS_TEMPLATE, mTagName);
        }

        @Override
        public Map<String, String> getApiParameter() {
            return mQuery;
        }

        @Override
        public ActionType getActionType() {
            return ActionType.GET;
        }

        @Override
        public boolean isSuccessStatusCode(int statusCode) {
            boolean result = true;
            if (statusCode == 200) {

            } else {
               Log.e("statusCode " + statusCode + " is not expected");
               result = false;
            }
            return result;
        }

        @Override
        public boolean prepare() throws RestApiException {
            Tags.validateTag(mContext, mTagName);
            return true;
        }

        @Override
        public Photos handleResponse(int statusCode, JSONObject obj) throws JSONException {
            Photos photos = null;
            Log.d("StatusCode : " + statusCode + "\n" + (obj == null ? obj : obj.toString(2)));
            if (statusCode == 200) {
                photos = null;
                // Success
                if (obj != null && obj.has("photos")) {
                    JSONArray jobj = obj.optJSONArray("photos");
                    mLastTotalOfListPhotos = getPaginationResultSetTotal();
                    Log.d("# of photos : " + jobj.length() + " among " + mLastTotalOfListPhotos);
                    for (int i = 0; i < jobj.length(); i++) {
                        // Each element goes into the caller's container as a direct photo object;
                        // its earlier contents are not cleared here, so the container must be
                        // non-null whenever a photos array arrives.
                        mTargetContainer.parseJson((JSONObject) jobj.get(i), true);
                    }
                    photos = mTargetContainer;
                }
            }
            return photos;
        }
    }

    /**
     * Sends the report comment as a JSON body to the tag's report path.
     */
    protected class ReportAction extends RestApiBaseAction<Void> {

        private String mTagName;
        private String mComment;

        public ReportAction(Context context, String tagName, String comment) {
            super(context);
            mTagName = tagName;
            mComment = comment;
        }

        @Override
        public String getApi() {
           return String.format(Locale.US, API_REPORT_TEMPLATE, mTagName);
        }

        @Override
        public JSONObject getRequestJson() throws JSONException {
            final JSONObject jobj = new JSONObject();
            // With org.json, putting a null value removes the key, so a null comment gives an
            // empty object body.
            jobj.put(KEY_COMMENT, mComment);
            return jobj;
        }

        @Override
        public boolean prepare() throws RestApiException {
            Tags.validateTag(mContext, mTagName);
            return true;
        }

        @Override
        public boolean isSuccessStatusCode(int statusCode) {
            boolean result = true;
            if (statusCode == 200) {

            } else {
               Log.e("statusCode " + statusCode + " is not expected");
               result = false;
            }
            return result;
        }

        @Override
        public Void handleResponse(int statusCode, JSONObject obj) throws JSONException {
            Log.d("StatusCode : " + statusCode + "\n" + (obj != null ? obj.toString(2) : obj));
            return null;
        }
    }

    public RestApiActionTask<Void> reportTagUnderTaboo(Context context, String tagName, String comment, RestApiEventHandler<Void> handler) {
        RestApiActionInterface action = new ReportAction(context, tagName, comment);
        RestApiActionTask<Void> task = getActionTask(context, handler);
        task.execute(action);
        return task;
    }

    /**
     * Null and empty names share the too-short message, more than 32 characters gives the too-long
     * message, and otherwise the pattern decides. Example: a 33-character name fails on length
     * before any character check, while "ab-c" fails on the pattern.
     */
    public static void validateTag(Context context, String name) throws RestApiException {
        if (name == null) {
            Log.e("tag is null");
            throw new RestApiException(context, R.string.social_api_tags_validate_length_too_short_error);
        } else {
            final int tagLength = name.length();
            if (tagLength == 0) {
                Log.e("valid tag length must be greater than 0");
                throw new RestApiException(context, R.string.social_api_tags_validate_length_too_short_error);
            } else if (tagLength > 32) {
                Log.e("valid tag length must be less than 33 but " + name + " has " + tagLength + " character long");
                throw new RestApiException(context, R.string.social_api_tags_validate_length_too_long_error);
            } else {
                final Pattern tagPattern = Pattern.compile(VALID_TAG_PATTERN);
                final Matcher m = tagPattern.matcher(name);
                if (!m.matches()) {
                    Log.e("Illegal character is included in " + name + " which must match to " + VALID_TAG_PATTERN);
                    throw new RestApiException(context, R.string.social_api_tags_validate_tag_contains_invalid_character_error);
                }
            }
        }
    }

    /**
     * Empties the collected tags and resets both pagination totals; Photos containers filled
     * earlier are left as they are.
     */
    public void clear() {
        if (mTagsMap != null) {
            mTagsMap.clear();
        }
        mLastTotalOfListTags = 0;
        mLastTotalOfListPhotos = 0;
    }
}
