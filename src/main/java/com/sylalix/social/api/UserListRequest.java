/*
 * Searches users by query and collection scope, one page at a time, returning either ids or full
 * user objects appended to the caller's MeRequest. The main constructor checks paging, builds the
 * params map and then merges any extra parameters the caller passes. The dated constructor
 * delegates with no extras and adds a created_at_lt bound. parseResponse returns userList only for
 * a 200 with a body, and null otherwise.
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

public class UserListRequest extends BaseRequest {
	private MeRequest userList;
	private Map<String, String> params;
	/**
	 * Picks both the endpoint and the shape of the reply that is read.
	 */
	final boolean idsOnly;
	final MeRequest client;
	private final String[] userFields = new String[] {
	        "id", "screen_name",
	        "locale", "display_name", "biography", "relationship_status"
	};
	

	public UserListRequest(MeRequest client, Context context, String q, boolean idsOnly, int offset, int count,
	        FeedScope scope, Map<String, String> extraParams, MeRequest userList) {
		super(context);
		this.client = client;
		if (offset < 0) {
			throw new IllegalArgumentException("Illegal offset number " + offset);
		}
		if (count <= 0) {
			throw new IllegalArgumentException("Illegal count number " + count);
		}
		this.idsOnly = idsOnly;
		this.userList = userList;
		params = new HashMap<String, String>();
		params.put("offset", String.valueOf(offset));
		params.put("count", String.valueOf(count));
		// A null or empty query sends no query key at all.
		if (q != null && q.length() > 0) {
			params.put("query", q);
		}
		// scope must not be null, since toString is called on it.
		params.put("collection", scope.toString());
		// Caller keys are copied last and replace standard ones. For example, {"count":"50"}
		// overrides a count of 20.
		if (extraParams != null && extraParams.size() > 0) {
			for (String key : extraParams.keySet()) {
				params.put(key, extraParams.get(key));
			}
		}
	}

	public UserListRequest(MeRequest client, Context context, String q, boolean idsOnly, int offset, int count,
	        Date date, FeedScope scope, MeRequest userList) {
		// Passing null extras skips the merge, so the date bound is the only addition.
		this(client, context, q, idsOnly, offset, count, scope, null, userList);
		if (date == null) {
			throw new NullPointerException("date object is null");
		}
		params.put("created_at_lt", DateTimeUtils.formatIso8601(date));
	}

	@Override
	public MeRequest parseResponse(int statusCode, JSONObject response) {
		try {
			AppLog.logInfo("StatusCode " + statusCode + " " + (response == null ? response : response.toString(2)));
			if (response != null && statusCode == 200) {
				if (idsOnly) {
					// A body without user_ids adds nothing, but the list is still returned.
					if (response != null && response.has("user_ids")) {
						JSONArray ids = response.optJSONArray("user_ids");
						for (int i = 0; i < ids.length(); i++) {
							userList.addUserId(ids.getString(i));
						}
					}
				} else {
					MeRequest requests = new MeRequest();
					// In full mode a missing users array throws and is rethrown unchecked.
					JSONArray jsonArray = response.getJSONArray("users");

					AppLog.logInfo("user info entries : " + jsonArray.length());
					for (int i = 0; i < jsonArray.length(); i++) {
						if (!idsOnly) {
							checkMandatoryFields(jsonArray.optJSONObject(i), userFields, getRequestName()
							        + " RESPONSE");
						}
						requests.addUser(jsonArray.optJSONObject(i), true);
					}
					userList.addUsers(requests);
				}
				return userList;
			}
			// A null body or any status other than 200 returns null here.
			return null;
		} catch (JSONException e) {
			throw rethrow(e);
		}
	}

	@Override
	public String getPath() {
		// idsOnly switches to the ids endpoint; both use the same params.
		return idsOnly ? "/v2/user_ids" : "/v2/users";
	}

	@Override
	public boolean isExpectedStatus(int statusCode) {
		return statusCode == 200;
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
