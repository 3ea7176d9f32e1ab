/*
 * Fetches a discover page with one GET request and fills this same instance with a list of popular
 * photo samples and a list of trending tags parsed from the response. discover builds a
 * DiscoverAction that packs both item counts into one "items" request parameter, passes it to a
 * task from getActionTask and starts that task. When the status is 200, the action's
 * handleResponse parses the JSON into the enclosing Pages and returns that object. getDataSize
 * reports 1 only after both lists have been parsed.
 */
package com.sylalix.api.v2.model;

import android.content.Context;

import com.sylalix.api.v2.model.task.RestApiActionInterface;
import com.sylalix.api.v2.model.task.RestApiActionTask;
import com.sylalix.api.v2.model.task.RestApiBaseAction;
import com.sylalix.api.v2.model.task.RestApiEventHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.util.Log;

public class Pages extends BaseModel {
    /**
     * Defaults that the one-argument DiscoverAction constructor uses, so the short discover
     * overload asks for 20 photos and 9 tags.
     */
    public static final int DEFAULT_PHOTO_COUNT = 20;
    public static final int DEFAULT_TAG_COUNT = 9;
    public static final String API_DISCOVER = "/v2/pages/discover";
    public static final String JSON_KEY_SINGLE = "page";
    public static final String KEY_POPULAR_PHOTOS = "popular_and_noteworthy_photos";
    public static final String KEY_TRENDING_TAGS = "trending_tags";
    public static final String KEY_ITEMS = "items";
    private Photos mPopularPhotoSamples;
    private Tags mTrendingTags;

    public Pages() {}

    public RestApiActionTask<Pages> discover(Context context,
            RestApiEventHandler<Pages> handler) {
        DiscoverAction action = new DiscoverAction(context);
        RestApiActionTask<Pages> task = getActionTask(context, handler);
        task.execute(new RestApiActionInterface[]{action});
        return task;
    }

    /**
     * The counts are not checked, so zero or negative values go into the request parameter
     * unchanged.
     */
    public RestApiActionTask<Pages> discover(Context context,
            int photoCount, int tagCount, RestApiEventHandler<Pages> handler) {
        DiscoverAction action = new DiscoverAction(context, photoCount, tagCount);
        RestApiActionTask<Pages> task = getActionTask(context, handler);
        task.execute(new RestApiActionInterface[]{action});
        return task;
    }

    /**
     * This is an inner class, not a static one, so handleResponse can parse into the Pages
     * instance that started the request.
     */
    protected class DiscoverAction extends RestApiBaseAction<Pages> {
        private Map<String, String> mParam = new HashMap<String, String>();
        private int mPhotoCount;
        private int mTagCount;

        public DiscoverAction(Context context, int photoCount, int tagCount) {
            super(context);
            mPhotoCount = photoCount;
            mTagCount = tagCount;
            // Builds the single "items" value. With the defaults it is
            // "popular_and_noteworthy_photos=20,trending_tags=9".
            StringBuilder value = new StringBuilder();
            value.append(KEY_POPULAR_PHOTOS).append("=").append(Integer.toString(mPhotoCount));
            value.append(",").append(KEY_TRENDING_TAGS).append("=").append(Integer.toString(mTagCount));
            mParam.put(KEY_ITEMS, value.toString());
        }

        public DiscoverAction(Context context) {
            this(context, DEFAULT_PHOTO_COUNT, DEFAULT_TAG_COUNT);
        }

        @Override
        public String getApi() {
            return API_DISCOVER;
        }

        @Override
        public Map<String, String> getApiParameter() {
            return mParam;
        }

        @Override
        public RestApiActionInterface.ActionType getActionType() {
            return RestApiActionInterface.ActionType.GET;
        }

        @Override
        public boolean isSuccessStatusCode(int statusCode) {
            if (statusCode == 200) {
                return true;
            } else {
                Log.e("statusCode " + statusCode + " is not expected");
                return false;
            }
        }

        @Override
        public Pages handleResponse(int statusCode, JSONObject response) throws JSONException {
            Log.d("StatusCode : "+statusCode+"\n"+((response == null) ? response : response.toString(2)));

            // A 200 with a null response falls through to default and returns null, as every
            // non-200 status does.
            switch (statusCode) {
                case 200:
                    if (response != null) {
                        // Parses into the outer object and returns that same object, so a later
                        // discover on the same instance overwrites earlier results.
                        Pages.this.parseJson(response);
                        return Pages.this;
                    } else {
                        Log.e("response is null");
                    }
                default:
                    break;
            }
            return null;
        }

    }

    /**
     * Get the popular photo samples.
     *
     * @return The popular photo samples.
     */
    public Photos getPopularPhotoSamples() {
        return mPopularPhotoSamples;
    }

    /**
     * Get the trending tags.
     *
     * @return The trending tags.
     */
    public Tags getTrendingTags() {
        return mTrendingTags;
    }

    /**
     * Returns 1 only when both lists are present. If the response lacks either key, that field
     * stays null or keeps its value from an earlier parse.
     */
    @Override
    protected int getDataSize() {
        if (mPopularPhotoSamples != null && mTrendingTags != null) {
            return 1;
        } else {
            Log.e("popular photo or features tags is missing.");
            return 0;
        }
    }

    @Override
    protected Object toJson() throws JSONException {
        return null;
    }

    @Override
    protected void parseJson(JSONObject obj) throws JSONException {
        if (obj == null) {
            Log.e("obj is null");
        } else {
            // A missing key leaves its field as it was. A value that is not an array makes
            // getJSONArray throw, possibly after the photos field has already been replaced.
            if (obj.has(JSON_KEY_SINGLE)) {
                JSONObject page = obj.getJSONObject(JSON_KEY_SINGLE);
                if (page.has(KEY_POPULAR_PHOTOS)) {
                    JSONArray popularPhoto = page.getJSONArray(KEY_POPULAR_PHOTOS);
                    mPopularPhotoSamples = new Photos(popularPhoto);
                }
                if (page.has(KEY_TRENDING_TAGS)) {
                    JSONArray featuresTags = page.getJSONArray(KEY_TRENDING_TAGS);
                    mTrendingTags = new Tags(featuresTags);
                }
            } else {
                Log.e("No page property");
            }
        }
    }

    @Override
    public String toString() {
        // The size stays 0 when no photos were parsed. Because of string concatenation, the tags
        // print as "null" when absent.
        int size = 0;
        if (mPopularPhotoSamples != null) {
            size = mPopularPhotoSamples.getDataSize();
        }
        return "Pages: popular photos with " + size + " samples and trending tags " + mTrendingTags;
    }

}
