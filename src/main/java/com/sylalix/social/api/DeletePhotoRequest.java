/*
 * Deletes one photo with an HTTP DELETE on /v2/photos/ followed by the photo id. Only status 200
 * is expected, and any other code is logged as unexpected. The response body is not read:
 * parseResponse hands it to handleResponse, which returns null in every case, so success is judged
 * only by the status check.
 */
package com.sylalix.social.api;

import android.content.Context;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.HttpMethod2;
import ymst.android.sylalix.util.AppLog;

public class DeletePhotoRequest extends BaseRequest {
	private String photoId;

	final PhotoCollection store;

	public DeletePhotoRequest(PhotoCollection store, Context context, String photoId) {
		super(context);
		this.store = store;
		this.photoId = photoId;
	}

	@Override
	public String getPath() {
		return "/v2/photos/" + photoId;
	}

	public Void handleResponse(int statusCode, JSONObject response) {
		return null;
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
		return HttpMethod2.DELETE;
	}
}
