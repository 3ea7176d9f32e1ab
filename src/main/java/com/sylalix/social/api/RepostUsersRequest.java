/*
 * Fetches a page of the users who reposted a photo with a GET on /v2/photos/{id}/repost_users. The
 * constructor always builds the parameter map, copies any caller parameters, then sets offset and
 * count, which win over same keys. On status 200, the store's totalCount is set from the base
 * request's total, the users are parsed into the sink, and the sink is returned. Other statuses
 * give null.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.HttpMethod2;
import ymst.android.sylalix.util.AppLog;

/**
 * 指定した写真の再投稿ユーザ一覧取得<br>
 */
public class RepostUsersRequest extends BaseRequest {
	final PhotoCollection store;

	private String photoId;
	private MeRequest users;

	private HashMap<String, String> params;

	public RepostUsersRequest(PhotoCollection store, Context context, String photoId, int offset, int count, Map<String, String> extraParams, MeRequest sink)
	{
		super(context);
		this.store = store;
		this.photoId = photoId;

		this.params = new HashMap<String, String>();
		if(extraParams != null)
			for (Object key : extraParams.keySet())
			{
				String sKey = String.valueOf(key);
				params.put(sKey, extraParams.get(sKey));
			}
		params.put("offset", String.valueOf(offset));
		params.put("count", String.valueOf(count));
		
		// Without a sink, a fresh MeRequest collects the users, so the caller reaches them only
		// through the returned value.
		if (sink == null) this.users = new MeRequest(); else this.users = sink;
	}

	@Override
	public String getPath() {
		return String.format(Locale.US, "/v2/photos/%s/repost_users", photoId);
	}

	@Override
	public Map<String, String> getExtraParams() {
		return params;
	}

	public MeRequest handleResponse(int statusCode, JSONObject response)
	{
		String msg = null;
		try
		{
			// Pretty-printing for the log can throw JSONException, which is rethrown unchecked
			// before the status check.
			msg = response == null ? null : response.toString(2);
		}
		catch (JSONException e)
		{
			throw sneakyThrow(e);
		}
		AppLog.logInfo("StatusCode : " + statusCode + "\n" + msg);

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
	public boolean isExpectedStatus(int statusCode)
	{
		switch (statusCode)
		{
		case HttpStatus.SC_OK:
			return true;
		default:
			AppLog.logWarning("The statusCode other than 200 is treated as an error. HTTP RESPONSE exception will be thrown.");
			return false;
		}
	}

	@Override
	public Object parseResponse(int statusCode, JSONObject responseObj) {
		return handleResponse(statusCode, responseObj);
	}

	@Override
	public HttpMethod2 getMethod()
	{
		return HttpMethod2.GET;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The erased cast lets the checked exception escape unchanged; the declared
		// RuntimeException return only allows throw sneakyThrow(e) at call sites.
		throw (T) thrown;
	}
}
