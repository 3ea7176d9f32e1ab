/*
 * Requests one page of a user's followers, as bare ids or as full user objects, and appends them
 * to a MeRequest the caller supplies. The first constructor checks the paging values and creates
 * the params map that getExtraParams returns. The second constructor delegates to it and then adds
 * a created_at_lt bound taken from a Date. parseResponse fills userList only on a 200 with a body,
 * and returns that same list in every case, so repeated pages build up in one object.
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

public class FollowersRequest extends BaseRequest {
	private String userId;
	/**
	 * Built once at construction and returned as is by getExtraParams.
	 */
	private HashMap<String, String> params;
	private MeRequest userList;
	private boolean idsOnly;
	private final String[] userFields = new String[] {
	        "id", "screen_name",
	        "locale", "display_name", "biography", "relationship_status"
	};
	final MeRequest client;

	public FollowersRequest(MeRequest client, Context context, String userId, boolean idsOnly, int offset, int count,
	        MeRequest userList) {
		super(context);
		this.client = client;
		if (offset < 0) {
			throw new IllegalArgumentException("Illegal offset number " + offset);
		}
		if (count <= 0) {
			throw new IllegalArgumentException("Illegal count number " + count);
		}
		this.context = context;
		this.userId = userId;
		this.userList = userList;
		this.idsOnly = idsOnly;

		params = new HashMap<String, String>();
		params.put("offset", String.valueOf(offset));
		params.put("count", String.valueOf(count));
	}

	public FollowersRequest(MeRequest client, Context context, String userId, boolean idsOnly, int offset, int count,
	        Date date,
	        MeRequest meRequest) {
		// The delegated call has to run first because it creates params, so the paging checks
		// happen before the date check.
		this(client, context, userId, idsOnly, offset, count, meRequest);
		if (date == null) {
			throw new NullPointerException("date object is null");
		}
		// Limits results to followers created before this instant, sent as ISO 8601.
		params.put("created_at_lt", DateTimeUtils.formatIso8601(date));
	}

	@Override
	public MeRequest parseResponse(int statusCode, JSONObject response) {
		try {
			// toString(2) pretty-prints with two-space indentation; a null body is logged as null.
			AppLog.logInfo("StatusCode " + statusCode + "\n" + (response == null ? response : response.toString(2)));
			if (response != null && statusCode == 200) {
				if (idsOnly) {
					// Ids mode accepts a body without user_ids and adds nothing.
					if (response != null && response.has("user_ids")) {
						JSONArray ids = response.optJSONArray("user_ids");
						for (int i = 0; i < ids.length(); i++) {
							this.userList.addUserId(ids.getString(i));
						}
					}
				} else {
					// Unlike ids mode, a missing users array throws here and is rethrown
					// unchecked.
					JSONArray jsonArray = response.getJSONArray("users");
					AppLog.logInfo(jsonArray.length() + " entries");

					MeRequest meRequest = new MeRequest();
					for (int i = 0; i < jsonArray.length(); i++) {
						meRequest.addUser(jsonArray.optJSONObject(i), true);
						requireMandatoryFields(jsonArray.optJSONObject(i), userFields, getRequestName()
						        + " RESPONSE");
					}
					this.userList.addUsers(meRequest);
				}
			}
			// Also returned for other statuses, with userList unchanged.
			return this.userList;
		} catch (JSONException e) {
			throw rethrow(e);
		}
	}

	@Override
	public String getPath() {
		return idsOnly ? "/v2/users/" + this.userId + "/follower_ids"
		        : "/v2/users/" + this.userId + "/followers";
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
