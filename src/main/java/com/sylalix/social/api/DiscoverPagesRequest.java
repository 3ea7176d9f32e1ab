/*
 * Builds the GET for the discover page and fills the DiscoverPages object given at construction
 * from its answer. The query parameter is fixed when the request is made, so one request always
 * asks for the same two counts. parseResponse hands the status and body to parsePages, which fills
 * that object in place and returns it, or returns null on a bad answer.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.HttpMethod2;
import ymst.android.sylalix.util.AppLog;

/**
 * GET of the discover page. Both counts travel in one "items" parameter, e.g.
 * "popular_and_noteworthy_photos=18,trending_tags=9".
 */
class DiscoverPagesRequest extends BaseRequest {
	/**
	 * Filled in place by parsePages and returned as the same instance.
	 */
	final DiscoverPages pages;
	/**
	 * Built once in the constructor; getExtraParams returns this same map on every call.
	 */
	private Map<String, String> params = new HashMap<String, String>();

	DiscoverPagesRequest(DiscoverPages pages, Context context, int photoCount, int tagCount) {
		super(context);
		this.pages = pages;
		params.put("items", "popular_and_noteworthy_photos=" + photoCount + ",trending_tags=" + tagCount);
	}

	public DiscoverPages parsePages(int statusCode, JSONObject response) throws JSONException {
		// Logs the body pretty-printed with two-space indents; a null body is logged as null.
		AppLog.logInfo("StatusCode : " + statusCode + "\n" + (response == null ? response : response.toString(2)));
		// Any status other than 200, or a missing body, yields null and leaves pages untouched.
		if (statusCode != HttpURLConnection.HTTP_OK || response == null) {
			return null;
		}
		pages.parseJson(response);
		return pages;
	}

	@Override
	public String getPath() {
		return "/v2/pages/discover";
	}

	@Override
	public HttpMethod2 getMethod() {
		return HttpMethod2.GET;
	}

	@Override
	public Map<String, String> getExtraParams() {
		return params;
	}

	@Override
	public boolean isExpectedStatus(int statusCode) {
		return statusCode == HttpURLConnection.HTTP_OK;
	}

	@Override
	public Object parseResponse(int statusCode, JSONObject response) throws JSONException {
		return parsePages(statusCode, response);
	}
}
