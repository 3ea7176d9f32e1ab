/*
 * GETs one page of photos for a named tag and appends them to a PhotoCollection supplied by the
 * caller. The constructor merges caller parameters with offset, count and collection.
 * shouldValidate checks the tag name with TagList.validateTag. parseResult records the server
 * total on the owning TagList and parses each photo into the collection.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.HttpMethod2;
import ymst.android.sylalix.util.AppLog;

public class TagPhotosRequest extends BaseRequest {

    final TagList owner;
    private Map<String, String> params;
    private String tagName;
    private PhotoCollection photos;

    public TagPhotosRequest(TagList owner, Context context, String tagName, TagCollection collection, int offset,
            int count, Map<String, String> extraParams, PhotoCollection photos) {
        super(context);
        this.owner = owner;
        this.tagName = tagName;
        this.photos = photos;
        // Caller parameters are copied first, so the offset, count and collection put afterwards
        // win on a clash; for example, extra {"count":"5"} with count 20 sends count=20.
        this.params = new HashMap<String, String>();
        if (extraParams != null) {
            Set keys = extraParams.keySet();
            for (Object key : keys) {
                params.put(String.valueOf(key), extraParams.get(key));
            }
        }
        params.put("offset", String.valueOf(offset));
        params.put("count", String.valueOf(count));
        params.put("collection", collection.toString());
    }

    /**
     * Returns the filled collection on 200 with a "photos" key. A 200 without that key falls
     * through to the default branch and returns null, as does any other status.
     */
    public PhotoCollection parseResult(int statusCode, JSONObject obj) {
        try {
            AppLog.logInfo("StatusCode : " + statusCode + "\n" + (obj == null ? obj : obj.toString(2)));
            switch (statusCode) {
                case HttpURLConnection.HTTP_OK: // 200
                    if (obj != null && obj.has("photos")) {
                        JSONArray array = obj.optJSONArray("photos");
                        // getTotalCount comes from the base request, and its value is stored on
                        // the shared TagList as photoCount.
                        owner.photoCount = this.getTotalCount();
                        AppLog.logInfo("# of photos : " + array.length() + " among " + owner.photoCount);
                        for (int i = 0; i < array.length(); i++) {
                            // parsePhoto is called with true for each element, adding to whatever
                            // the collection already holds.
                            photos.parsePhoto(((JSONObject) array.get(i)), true);
                        }
                        return photos;
                    }
                default:
                    return null;
            }
        } catch (Exception e) {
            // Parse failures are rethrown as the original exception without being declared.
            throw sneakyThrow(e);
        }
    }

    @Override
    public String getPath() {
        // The tag name goes into the path as given; validateTag limits it to letters, digits and
        // underscore.
        return String.format(Locale.US, "/v2/tags/%s/photos", tagName);
    }

    @Override
    public boolean isExpectedStatus(int statusCode) {
        if (statusCode == HttpURLConnection.HTTP_OK) { // 200
            return true;
        } else {
            AppLog.logWarning("statusCode " + statusCode + " is not expected");
        }

        return false;
    }

    @Override
    public HttpMethod2 getMethod() {
        return HttpMethod2.GET;
    }

    @Override
    public Object parseResponse(int statusCode, JSONObject data) {
        return parseResult(statusCode, data);
    }

    @Override
    public boolean shouldValidate() throws ApiException {
        // Throws ApiException for a bad name; otherwise the result is always true.
        TagList.validateTag(context, this.tagName);
        return true;
    }

    @Override
    public Map<String, String> getExtraParams() {
        return params;
    }

    // rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
