/*
 * Fetches a page of photos from /v2/photos with a GET, choosing the collection through parameters,
 * and merges the results into the shared store. The constructor copies the caller's parameters,
 * then sets offset and count and defaults collection to popular. On status 200 with a photos
 * array, store.limit takes the base request's total count, every entry is parsed into the store,
 * and the store is returned. Otherwise the result is null.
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

class PopularPhotosRequest extends BaseRequest {
	final PhotoCollection store;

	private Map<String, String> params;

	PopularPhotosRequest(PhotoCollection store, Context context, int offset, int count, Map<String, String> extraParams) {
		super(context);
		this.store = store;
		
		// When extraParams is null no map is built, so params stays null and offset, count and
		// collection are not sent.
		if(extraParams != null)
		{
			this.params = new HashMap<String, String>();
			for (Object key : extraParams.keySet())
			{
				String sKey = String.valueOf(key);
				params.put(sKey, extraParams.get(sKey));
			}
			// Offset and count overwrite any same keys from extraParams. Example:
			// {collection=following} with offset 0 and count 30 gives {collection=following,
			// offset=0, count=30}; without a collection key it would also get collection=popular.
			params.put("offset", String.valueOf(offset));
			params.put("count", String.valueOf(count));
			if (params.get("collection") == null)
			{
				//collection should be mandatory.
				params.put("collection", CollectionType.POPULAR.toString());
				AppLog.logInfo("mandatory field collection is set to " + params.get("collection"));
			}
		}
	}

	@Override
	public String getPath() {
		return "/v2/photos";
	}

	@Override
	public Map<String, String> getExtraParams() {
		return params;
	}

	public PhotoCollection handleResponse(int statusCode, JSONObject response) {
		String msg = null;
		try {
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
		{
			store.limit = getTotalCount();
			AppLog.logInfo("# of photos : " + photos.length() + " among "+ store.limit);
			for (int i = 0; i < photos.length(); i++) {
				try {
					JSONObject photoObject = (JSONObject) photos.get(i);
					// A malformed entry is logged and skipped; the rest of the page is still
					// parsed.
					store.parsePhoto(photoObject, true);
				}
				catch (JSONException e) {
					AppLog.logError(e);
				}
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
