/*
 * Fetches one page of a user's photos from /v2/users/{id}/photos and parses them into the shared
 * store. The constructor builds the offset, count and optional collection query parameters.
 * getExtraParams exposes these parameters and getCacheKey serialises them in a fixed order.
 * parsePhotos records the total count on the store and parses each element.
 */
package com.sylalix.social.api;

import android.content.Context;
import android.net.Uri;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.HttpMethod2;
import ymst.android.sylalix.util.AppLog;

public class UserPhotosRequest extends BaseRequest {

	final PhotoCollection photoStore;
	
	private String userId;
	private int offset;
	private int count;
	private Map<String, String> queryParams;

	public UserPhotosRequest(PhotoCollection photoStore, Context context, String userId, int offset, int count) {
		this(photoStore, context, userId, offset, count, CollectionType2.DEFAULT);
	}

	public UserPhotosRequest(PhotoCollection photoStore, Context context, String userId, int offset, int count, CollectionType2 collectonType) {
		super(context);
		this.photoStore = photoStore;
		this.userId = userId;
		this.offset = offset;
		this.count = count;
		queryParams = new HashMap<String, String>();
		
		queryParams.put("offset", String.valueOf(this.offset));
		queryParams.put("count", String.valueOf(this.count));
		// collection is sent only for CANDIDATES_FOR_PROFILE_BOARD, as
		// candidates_for_profile_board; DEFAULT omits it.
		if (collectonType == CollectionType2.CANDIDATES_FOR_PROFILE_BOARD) {
			queryParams.put("collection", collectonType.toString());
		} else {
			queryParams.remove("collection");
		}
	}

	public PhotoCollection parsePhotos(int statusCode, JSONObject data) {
		try {
			AppLog.logInfo("StatusCode : " + statusCode + "\n" + (data == null ? data : data.toString(2)));
			if (statusCode != HttpURLConnection.HTTP_OK) {
				return null;
			}
			
			if (data != null && data.has("photos")) {
				// popularCount is overwritten with the inherited getTotalCount on every successful
				// page.
				photoStore.popularCount = getTotalCount();
				JSONArray photosData = data.optJSONArray("photos");
				AppLog.logInfo("# of photos : " + photosData.length() + " among " + photoStore.popularCount);
				for (int i = 0; i < photosData.length(); i++) {
					// A JSONException on one element is logged and skipped so the remaining photos
					// still load; other failures reach the outer handler and are rethrown.
					try {
						JSONObject photoData = (JSONObject)photosData.get(i);
						photoStore.parsePhoto(photoData, true);
					} catch (JSONException ex) {
						AppLog.logError(ex);
					}
				}
				return photoStore;
			} else {
				return null;
			}
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	@Override
	public String getPath() {
		return "/v2/users/"+ userId + "/photos";
	}

	@Override
	public boolean isExpectedStatus(int statusCode) {
		if (statusCode == HttpURLConnection.HTTP_OK) {
			return true;
		} else {
			AppLog.logWarning("statusCode " + statusCode + " is not expected");
			return false;
		}
	}

	@Override
	public HttpMethod2 getMethod() {
		return HttpMethod2.GET;
	}
	
	@Override
	public Object parseResponse(int statusCode, JSONObject data) {
		return parsePhotos(statusCode, data);
	}

	@Override
	public Map<String, String> getExtraParams() {
		return queryParams;
	}
	
	@Override
	public String getCacheKey() {
		// Keeps only the scheme and authority of the base URL, then adds the request path and the
		// parameters in a fixed order, so the key doesn't depend on HashMap iteration order. For
		// example, user 42 with offset 0 and count 30 yields a key ending in
		// /v2/users/42/photos?offset=0&count=30.
		Uri uri = Uri.parse(getBaseUrl());
		Uri.Builder uriBuilder = new Uri.Builder();
		uriBuilder.scheme(uri.getScheme()).authority(uri.getAuthority());
		
		uriBuilder.path(getPath());
		if (getExtraParams() != null) {
			uriBuilder.appendQueryParameter("offset", getExtraParams().get("offset"));
			uriBuilder.appendQueryParameter("count", getExtraParams().get("count"));
			if (getExtraParams().get("collection") != null) {
				uriBuilder.appendQueryParameter("collection", getExtraParams().get("collection"));
			}
		}
		return uriBuilder.toString();
	}

	// 検査例外をそのまま呼び出し元へ投げ直す
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Erasure makes the cast unchecked, so the original throwable escapes unwrapped.
		throw (T) thrown;
	}

}
