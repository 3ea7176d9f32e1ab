package com.sylalix.social.api;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.HttpMethod2;

/**
 * Reads how many logs of a type are newer than the last-seen time and stores the number in the
 * preference unread_notification_count, which the tab badge shows.
 */
class UnreadCountRequest extends BaseRequest {
	private LastSeenType type;

	UnreadCountRequest(Context context, LastSeenType type) {
		super(context);
		this.type = type;
	}

	public Integer parseCount(int statusCode, JSONObject response) throws JSONException {
		if (statusCode != HttpURLConnection.HTTP_OK || response == null) {
			return null;
		}
		int count = response.getInt("unread_count");
		context.getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE)
				.edit()
				.putInt("unread_notification_count", count)
				.commit();
		return count;
	}

	@Override
	public String getPath() {
		return "/v2/activity_logs/unread_count";
	}

	@Override
	public HttpMethod2 getMethod() {
		return HttpMethod2.GET;
	}

	@Override
	public Map<String, String> getExtraParams() {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("type", type.toString());
		return params;
	}

	@Override
	public boolean isExpectedStatus(int statusCode) {
		return statusCode == HttpURLConnection.HTTP_OK;
	}

	@Override
	public Object parseResponse(int statusCode, JSONObject response) throws JSONException {
		return parseCount(statusCode, response);
	}
}
