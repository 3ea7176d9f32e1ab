/*
 * GETs a page of tags from the tag endpoint, either as suggestions or as a public search by name.
 * The constructor builds query parameters from caller extras plus offset, count and template, and
 * adds "query" only for PUBLIC. shouldValidate checks that query. parseResult merges the tags into
 * the owning TagList and records the server total there.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.HttpMethod2;
import ymst.android.sylalix.util.AppLog;

public class TagSearchRequest extends BaseRequest {

    final TagList owner;
    private Map<String, String> params;
    private String query;
    private TagTemplate template;

    public TagSearchRequest(TagList owner, Context context, int offset, int count, String query,
            TagTemplate template, Map<String, String> extraParams) {
        super(context);
        this.owner = owner;
        this.query = query;
        this.template = template;
        // Extras go in first, so offset, count, template and query override any caller keys with
        // the same name.
        this.params = new HashMap<String, String>();
        if (extraParams != null) {
            Set keys = extraParams.keySet();
            for (Object key : keys) {
                params.put(String.valueOf(key), extraParams.get(key));
            }
        }
        params.put("offset", String.valueOf(offset));
        params.put("count", String.valueOf(count));
        params.put("template", this.template.toString());

        // SUGGEST sends no query, so the empty string passed by suggestTags never reaches the
        // server.
        switch (this.template) {
            case PUBLIC:
                params.put("query", query);
                break;
        }

    }

    /**
     * On 200 with a "tags" key the owning TagList is updated and returned. A 200 without tags
     * falls into the default branch and yields null, as does any other status.
     */
    public TagList parseResult(int statusCode, JSONObject obj) {
        try {
            AppLog.logInfo("StatusCode : " + statusCode + "\n" + (obj == null ? obj : obj.toString(2)));
            switch (statusCode) {
                case HttpURLConnection.HTTP_OK: // 200, success to get tags
                    if (obj != null && obj.has("tags")) {
                        // false tells parseTags that the reply is not itself a tag, so only its
                        // "tag" member and "tags" array are read.
                        owner.parseTags(obj, false);
                        owner.totalCount = this.getTotalCount();
                        return owner;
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
        return "/v2/tags";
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
        boolean result = false;

        // PUBLIC validates the query and then falls through to SUGGEST to return true; an invalid
        // query throws ApiException instead. Any other template logs a warning and returns false.
        switch (template) {
            case PUBLIC:
                TagList.validateTag(context, query);
            case SUGGEST:
                result = true;
                break;
            default:
                AppLog.logWarning("Unknown type");
        }

        return result;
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
