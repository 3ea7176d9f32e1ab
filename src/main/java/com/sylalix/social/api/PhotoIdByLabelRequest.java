/*
 * Looks up a photo id from a label with an unauthenticated GET on /v2/photos/get_id_by_label/ plus
 * the label, sending no request body. parseResponse passes the reply to parseId. That returns the
 * response's id only for status 200 with an id key, and null otherwise, including for a null
 * response.
 */
package com.sylalix.social.api;

import android.content.Context;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.HttpMethod2;

class PhotoIdByLabelRequest extends BaseRequest {
	private String label;

	public PhotoIdByLabelRequest(Context context, String label) {
		super(context);
		this.label = label;
	}

	@Override
	public String getPath() {
		return "/v2/photos/get_id_by_label/" + label;
	}

	public String parseId(int statusCode, JSONObject response) {
		String photoId = null;
		if (statusCode != HttpStatus.SC_OK) {
			photoId = null;
		}
		else {
			if (response != null) {
				if (response.has("id")) {
					try {
						// A JSONException from reading the id is rethrown unchecked, so parseId
						// declares no checked exception.
						photoId = (String)response.get("id");
					} catch (JSONException e) {
						throw sneakyThrow(e);
					}
				}
			}
		}
		return photoId;
	}

	@Override
	public Object parseResponse(int statusCode, JSONObject responseObj) {
		return parseId(statusCode, responseObj);
	}

	@Override
	public HttpMethod2 getMethod() {
		return HttpMethod2.GET;
	}

	@Override
	public boolean requiresAuth() {
		return false;
	}
	
	@Override
	public JSONObject getRequestBody() {
		return null;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
