/*
 * Fetches one page of the users a given user follows, as ids or as full user objects, into a
 * MeRequest the caller shares. Paging values are checked in the main constructor, which also
 * builds the params map. The dated constructor adds a created_at_lt bound after delegating.
 * parseResponse appends to userList only for a 200 reply with a body, and returns userList
 * whatever the status, so one list can collect several pages.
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

public class FollowingRequest extends BaseRequest {
	private String userId;
	/**
	 * Query parameters fixed at construction and handed out by getExtraParams.
	 */
	private Map<String, String> params;
	private MeRequest userList;
	private boolean idsOnly;
	final MeRequest client;
	private final String[] userFields = new String[] {
	        "id", "screen_name",
	        "locale","display_name", "biography", "relationship_status"
	};

	public FollowingRequest(MeRequest client, Context context, String user_id, boolean idsOnly, int offset, int count,
	        MeRequest userList) {
		super(context);
		this.client = client;
		if (offset < 0) {
			throw new IllegalArgumentException("Illegal offset number " + offset);
		}
		if (count <= 0) {
			throw new IllegalArgumentException("Illegal count number " + count);
		}
		this.userId = user_id;
		this.userList = userList;
		this.idsOnly = idsOnly;

		params = new HashMap<String, String>();
		params.put("offset", String.valueOf(offset));
		params.put("count", String.valueOf(count));

	}

	public FollowingRequest(MeRequest client, Context context, String user_id, boolean idsOnly, int offset, int count,
	        Date date,
	        MeRequest userList) {
		// Runs first so that params exists before the date bound is added to it.
		this(client, context, user_id, idsOnly, offset, count, userList);
		if (date == null) {
			throw new NullPointerException("date object is null");
		}
		// Only follows created before this instant are requested, in ISO 8601 form.
		params.put("created_at_lt", DateTimeUtils.formatIso8601(date));
	}

	@Override
	public MeRequest parseResponse(int statusCode, JSONObject response) {
		try {
			AppLog.logInfo("StatusCode " + statusCode + "\n" + (response == null ? response : response.toString(2)));
			if (response != null && statusCode == 200) {
				if (idsOnly) {
					// A body without user_ids adds nothing in ids mode.
					if (response != null && response.has("user_ids")) {
						JSONArray ids = response.optJSONArray("user_ids");
						for (int i = 0; i < ids.length(); i++) {
							this.userList.addUserId(ids.getString(i));
						}
					}
				} else {
					MeRequest m = new MeRequest();
					// Full mode requires the users array; if it is absent, the JSONException is
					// rethrown unchecked.
					JSONArray jsonArray = response.getJSONArray("users");
					for (int i = 0; i < jsonArray.length(); i++) {
						m.addUser(jsonArray.optJSONObject(i), true);
						if (!idsOnly) {
							checkMandatoryFields(jsonArray.optJSONObject(i), userFields, getRequestName()
							        + " RESPONSE");
						}
					}
					this.userList.addUsers(m);
				}
			}
			// The same list comes back for any status, unchanged unless the reply was a 200 with a
			// body.
			return this.userList;
		} catch (JSONException e) {
			throw rethrow(e);
		}
	}

	@Override
	public String getPath() {
		// For user u1, ids mode asks for /v2/users/u1/follows_ids and full mode for
		// /v2/users/u1/follows.
		return idsOnly ? "/v2/users/" + this.userId + "/follows_ids"
		        : "/v2/users/" + this.userId + "/follows";
	}

	@Override
	public boolean isExpectedStatus(int statusCode) {
		return 200 == statusCode;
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
