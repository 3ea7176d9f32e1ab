/*
 * Lists users under one photo tag through the general /v2/users endpoint, paged and limited to
 * those created before a given time. The constructor fixes every query parameter, including a
 * PHOTO_TAG collection and the tag name. parseResponse merges the users of a 200 reply into the
 * shared userList and returns that list whatever the status.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.HttpMethod2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.DateTimeUtils;

public class PhotoTagUsersRequest extends BaseRequest {
	private HashMap<String, String> params;
	private MeRequest userList;
	final MeRequest client;
	private final String[] userFields = new String[] {
	        "id", "screen_name",
	        "locale", "display_name", "biography", "relationship_status"
	};

	public PhotoTagUsersRequest(MeRequest client, Context context, String tag_name, int offset, int count, Date date,
	        MeRequest userList) {
		super(context);
		this.client = client;
		this.userList = userList;

		// offset and count go into the map as given, with no range check here.
		params = new HashMap<String, String>();
		params.put("offset", String.valueOf(offset));
		params.put("count", String.valueOf(count));
		params.put("created_at_lt", DateTimeUtils.formatIso8601(date));
		// The tag is chosen by collection and photo_tag_name together; the path does not name it.
		params.put("collection", FeedScope.PHOTO_TAG.toString());
		params.put("photo_tag_name", tag_name);
	}

	@Override
	public MeRequest parseResponse(int statusCode, JSONObject response) {
		try {
			AppLog.logInfo("StatusCode " + statusCode + "\n" + (response == null ? response : response.toString(2)));
			if (response != null && statusCode == 200) {
				// If users is missing this throws, and rethrow passes it on unchecked.
				JSONArray jsonArray = response.getJSONArray("users");
				AppLog.logInfo(jsonArray.length() + " entries");

				// Users are collected in a fresh MeRequest and then merged into userList in one
				// call.
				MeRequest meRequest = new MeRequest();
				for (int i = 0; i < jsonArray.length(); i++) {

					meRequest.addUser(jsonArray.optJSONObject(i), true);
					requireMandatoryFields(jsonArray.optJSONObject(i), userFields, getRequestName()
					        + " RESPONSE");
				}
				this.userList.addUsers(meRequest);
			}
			// Returned for every status, so a failed reply gives the list unchanged.
			return this.userList;
		} catch (JSONException e) {
			throw rethrow(e);
		}
	}

	@Override
	public String getPath() {
		return "/v2/users";
	}

	@Override
	public boolean isExpectedStatus(int statusCode) {
		return (200 == statusCode);
	}

	@Override
	public HttpMethod2 getMethod() {
		return HttpMethod2.GET;
	}

	@Override
	public Map<String, String> getExtraParams() {
		return params;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
