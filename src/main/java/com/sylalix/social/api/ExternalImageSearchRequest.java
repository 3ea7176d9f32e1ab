/*
 * Requests a page of external images matching a query and stores them in the owning
 * ExternalImageCache. Offset, count, query and the source name are sent as extra parameters. On a
 * 200 response that contains external_images, parseResult records the total count, adds the
 * entries to the owner and returns the owner; in every other case it returns null.
 */
package com.sylalix.social.api;

import android.content.Context;

import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.HttpMethod2;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.util.AppLog;

public class ExternalImageSearchRequest extends BaseRequest {

	final ExternalImageCache owner;

	private Map<String, String> params = new HashMap<String, String>();
	private ImageSource source;

	ExternalImageSearchRequest(ExternalImageCache owner, Context context, int offset, int limit, final String query) {
		super(context);
		this.owner = owner;

		params.put("offset", String.valueOf(offset));
		// The limit is sent under the name count.
		params.put("count", String.valueOf(limit));
		params.put("query", query);
		// Fixed to the only ImageSource constant; the same value tags every parsed entry.
		source = ImageSource.FLICKR;
		params.put("source", source.toString());
	}

	public ExternalImageCache parseResult(int statusCode, JSONObject response) {
		try {
			// toString(2) indents by two spaces and can throw JSONException, which the catch below
			// rethrows.
			AppLog.logInfo("StatusCode : " + statusCode + "\n" + (response == null ? response : response.toString(2)));
			ExternalImageCache result = null;
			JSONArray arr;

			if (statusCode == HttpStatus.SC_OK
				&& response != null
				&& response.has("external_images")) {
				arr = response.optJSONArray("external_images");
				// The total comes from getTotalCount, not from the array length.
				owner.imageCount = getTotalCount();
				AppLog.logInfo("# of images : " + arr.length() + " among " + owner.imageCount);
				owner.parseImages(response, source);

				result = owner;
			}
			return result;
		} catch (JSONException e) {
			// The JSONException is thrown as itself, not wrapped, though parseResult declares no
			// checked exception.
			throw rethrow(e);
		}
	}

	@Override
	public String getPath() {
		return "/v2/external_images";
	}

	@Override
	public boolean isExpectedStatus(int statusCode) {
		return statusCode == HttpStatus.SC_OK;
	}

	@Override
	public HttpMethod2 getMethod() {
		return HttpMethod2.GET;
	}

	// delegates to the typed JSON result handler
	@Override
	public Object parseResponse(int statusCode, JSONObject response) {
		return parseResult(statusCode, response);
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
