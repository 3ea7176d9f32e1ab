/*
 * Fetches one page of the photos a user has favorited with a GET on
 * /v2/users/{id}/favorited_photos and merges them into the shared store. Offset and count go out
 * as extra parameters built once in the constructor. On status 200 with a photos array, the
 * store's pageIndex is set to the total count the base request reports, each entry is parsed into
 * the store, and the store is returned. Otherwise the result is null.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.HttpMethod2;
import ymst.android.sylalix.util.AppLog;

public class FavoritedPhotosRequest extends BaseRequest {
	private String userId;
	private int offset;
	private int count;

	private Map<String, String> params;

	final PhotoCollection store;

	public FavoritedPhotosRequest(PhotoCollection store, Context context, String userId, int offset, int count)
	{
		super(context);
		this.store = store;
		this.userId = userId;
		this.offset = offset;
		this.count = count;
		
		params = new HashMap<String, String>();
		params.put("offset", String.valueOf(this.offset));
		params.put("count", String.valueOf(this.count));
	}

	@Override
	public String getPath() {
		return "/v2/users/" + userId + "/favorited_photos";
	}

	@Override
	public Map<String, String> getExtraParams() {
		return params;
	}

	public PhotoCollection handleResponse(int statusCode, JSONObject response) {
		String msg = null;
		try {
			// Pretty-printing for the log can throw JSONException, which is rethrown unchecked
			// before the status is even checked.
			msg = response == null ? null : response.toString(2);
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
		AppLog.logInfo("StatusCode : " + statusCode + "\n" + msg);

		if (statusCode != HttpStatus.SC_OK) {
			return null;
		}

		if (response == null || !response.has("photos")) {
			return null;
		}

		JSONArray photos = response.optJSONArray("photos");
		// pageIndex receives the total from getTotalCount, not a page number.
		store.pageIndex = getTotalCount();
		AppLog.logInfo("# of photos : " + photos.length() + " among " + (store.pageIndex));
		
		for (int i = 0; i < photos.length(); i++) {
			try {
				// A bad entry is logged and skipped, so one malformed photo does not drop the rest
				// of the page.
				JSONObject p = (JSONObject) photos.get(i);
				store.parsePhoto(p, true);
			} catch (JSONException e) {
				AppLog.logError(e);
			}
		}

		return store;
	}

	@Override
	public boolean isExpectedStatus(int statusCode)
	{
		switch (statusCode)
		{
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

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
