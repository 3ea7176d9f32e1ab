/*
 * Builds the query for GET /v2/activity_logs in its constructor. On a 200 with a body, it parses
 * the response into the shared ActivityLogList and records the header total there. Because it
 * writes into the list it was given, a second page is appended to the first.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.HttpMethod2;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.DateTimeUtils;

/**
 * Fetches one page of activity logs of a type (me, following, timeline_crouton) into the caller's
 * list.
 */
class ActivityLogListRequest extends BaseRequest {
	final ActivityLogList logs;
	private Map<String, String> params;

	ActivityLogListRequest(ActivityLogList logs, Context context, LastSeenType type, int offset, int count,
			Date createdBefore, boolean summarize) {
		super(context);
		this.logs = logs;
		params = new HashMap<String, String>();
		// type is sent in its toString form; summarize is always sent, as "true" or "false".
		params.put("type", type.toString());
		params.put("offset", String.valueOf(offset));
		params.put("count", String.valueOf(count));
		params.put("summarize", String.valueOf(summarize));
		if (createdBefore != null) {
			// created_at_lt bounds the list to logs strictly older than createdBefore, formatted
			// as ISO 8601.
			params.put("created_at_lt", DateTimeUtils.formatIso8601(createdBefore));
		}
	}

	/**
	 * Any status other than 200 returns null.
	 */
	public ActivityLogList parseLogs(int statusCode, JSONObject response) throws JSONException {
		// Logs the whole body, indented by 2, before the status is checked.
		AppLog.logInfo("StatusCode : " + statusCode + "\n" + (response == null ? response : response.toString(2)));
		if (statusCode != HttpURLConnection.HTTP_OK || response == null) {
			return null;
		}
		logs.parseJson(response);
		// Set after parsing and replaces any earlier total; getTotalCount comes from the base
		// request.
		logs.totalCount = getTotalCount();
		return logs;
	}

	@Override
	public String getPath() {
		return "/v2/activity_logs";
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
		return parseLogs(statusCode, response);
	}
}
