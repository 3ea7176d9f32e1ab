/*
 * Fetches a single photo with GET /v2/photos/{id} and parses the response into a target
 * PhotoCollection. parseResponse delegates to parsePhoto, which returns the filled target or null.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.net.HttpURLConnection;

import org.json.JSONObject;

import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.HttpMethod2;
import ymst.android.sylalix.util.AppLog;

public class PhotoRequest extends BaseRequest {

	final PhotoCollection photoStore;
	
	private String photoId;
	private PhotoCollection target;

	public PhotoRequest(PhotoCollection photoStore, Context context, String photoId, PhotoCollection target) {
		super(context);
		this.photoStore = photoStore;
		this.photoId = photoId;
		this.target = target;
	}

	/**
	 * Returns null for a non-200 status or a body without a photo key; otherwise
	 * target.parseSinglePhoto fills the given collection, which is then returned.
	 */
	public PhotoCollection parsePhoto(int statusCode, JSONObject data) {
		try {
			AppLog.logInfo("StatusCode : " + statusCode + "\n" + (data == null ? data : data.toString(2)));
			if (statusCode != HttpURLConnection.HTTP_OK) {
				return null;
			}
			
			if (data != null && data.has("photo")) {
				target.parseSinglePhoto(data);
				return target;
			} else {
				return null;
			}
		} catch (Throwable thrown) {
			// Any failure, checked or not, propagates unchanged instead of being wrapped.
			throw rethrow(thrown);
		}
	}

	@Override
	public String getPath() {
		return "/v2/photos/" + photoId;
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
		return parsePhoto(statusCode, data);
	}

	// 検査例外をそのまま呼び出し元へ投げ直す
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to T is erased, so nothing is checked at runtime. The declared RuntimeException
		// return type lets callers write throw rethrow(x) as a statement the compiler accepts.
		throw (T) thrown;
	}
}
