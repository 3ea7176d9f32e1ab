/*
 * Fetches a page of the users who favorited a photo with a GET on /v2/photos/{id}/favorited_users,
 * limited to entries created before a given date. Arguments are checked up front and turned into
 * offset, count and created_at_lt parameters. On status 200, the store's totalCount is set from
 * the base request's total, and the users are parsed into the MeRequest passed in as sink, which
 * is returned. Other statuses give null.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.HttpMethod2;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.DateTimeUtils;

public class FavoritedUsersRequest  extends BaseRequest {
	private String photoId;
	private MeRequest users;
	private Map<String, String> params;
	final PhotoCollection store;

	public FavoritedUsersRequest(PhotoCollection store, Context context, String photoId, int offset, int count, Date createdAtLt, MeRequest sink) {
		super(context);
		this.store = store;
		// Offset must be 0 or more and count at least 1; for example, offset 0 with count 0 throws
		// IllegalArgumentException.
		if (offset < 0) {
			throw new IllegalArgumentException("Illegal offset number " + offset);
		}
		if (count <= 0) {
			throw new IllegalArgumentException("Illegal count number " + count);
		}
		if (createdAtLt == null) {
			throw new NullPointerException("date object is null");
		}
		
		this.photoId = photoId;
		this.users = sink;
		
		this.params = new HashMap<String, String>();
		this.params.put("offset", String.valueOf(offset));
		this.params.put("count", String.valueOf(count));
		// The date is sent as an ISO 8601 string from DateTimeUtils.
		String timeZoneString = DateTimeUtils.formatIso8601(createdAtLt);
		this.params.put("created_at_lt", timeZoneString);
	}

	@Override
	public String getPath() {
		return "/v2/photos/" + photoId + "/favorited_users";
	}

	@Override
	public Map<String, String> getExtraParams() {
		return params;
	}

	public MeRequest handleResponse(int statusCode, JSONObject response)
	{
		if (statusCode != HttpStatus.SC_OK)
		{
			return null;
		}

		store.totalCount = getTotalCount();
		users.parseUsers(response);
		AppLog.logInfo("# of users " + users.getUserCount() + " among " + store.totalCount);

		return users;
	}

	@Override
	public boolean isExpectedStatus(int statusCode) {
		switch (statusCode) {
		case HttpStatus.SC_OK:
			return true;
		default:
			AppLog.logWarning("statusCode " + statusCode + " is not expected");
			return false;
		}
	}
	
	@Override
	public Object parseResponse(int statusCode, JSONObject responseObj) {
		return handleResponse(statusCode, responseObj);
	}

	@Override
	public HttpMethod2 getMethod() {
		return HttpMethod2.GET;
	}
}
