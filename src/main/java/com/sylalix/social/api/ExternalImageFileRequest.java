/*
 * Downloads one external image at a chosen size and saves the body into the file that
 * ExternalImageCache names for it. The URL is parsed once and serves both getBaseUrl and getPath.
 * The request is a GET with no auth, no signing and no extra headers, and only HTTP 200 counts as
 * expected. The raw-response parseResponse writes the file; the JSON variant always yields null.
 */
package com.sylalix.social.api;

import android.content.Context;
import android.net.Uri;

import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.Cache;
import com.sylalix.social.api.request.HttpMethod2;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

import ymst.android.sylalix.util.ImageFileUtils;
import ymst.android.sylalix.util.AppLog;

public class ExternalImageFileRequest extends BaseRequest {

	final ExternalImageCache owner;
	private ExternalImage image;
	private ImageSize size;
	private Uri uri;

	public ExternalImageFileRequest(ExternalImageCache owner, Context context, ExternalImage entry, ImageSize size) {
		super(context);
		this.owner = owner;
		this.image = entry;
		this.size = size;
		// The URL is parsed once for the chosen size, and both getBaseUrl and getPath derive
		// from it.
		this.uri = Uri.parse(image.getUrlForSize(size));
	}

	/**
	 * Always null; the image arrives through saveImage instead.
	 */
	public File parseResult(int statusCode, JSONObject response) {
		return null;
	}

	public File saveImage(HttpResponse response) throws IOException {
		File image = null;
		// The status is stored before the check, so it is recorded for non-200 responses too,
		// which return null.
		setStatusCode(response.getStatusLine().getStatusCode());

		AppLog.logInfo("statusCode " + response.getStatusLine().getStatusCode());
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			// Writing to the name that getCacheFile computes lets later lookups and
			// deleteImageFile find this download.
			image = owner.getCacheFile(context, this.image, this.size);
			AppLog.logInfo("file " + image);
			AppLog.logInfo("response " + response);
			ImageFileUtils.copyStreamToFile(response.getEntity().getContent(), image.toString());
			// The file is registered only if it exists after copying, under its bare name as
			// elsewhere.
			if (image.exists()) {
				Cache.put(image.getName(), image);
			}
		}
		return image;
	}

	@Override
	public String getPath() {
		return uri.getPath();
	}

	@Override
	public boolean isExpectedStatus(int statusCode) {
		// Any status other than 200 is logged and rejected.
		boolean result;
		switch (statusCode) {
			case HttpStatus.SC_OK:
				result = true;
				break;
			default:
				AppLog.logWarning("statusCode " + statusCode + " is not expected. HTTP RESPONSE exception will be thrown.");
				result = false;
				break;
		}
		return result;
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

	// delegates to the typed raw response handler
	@Override
	public Object parseResponse(HttpResponse response) throws IOException {
		return saveImage(response);
	}

	@Override
	public String getBaseUrl() {
		return uri.toString();
	}

	@Override
	public boolean requiresAuth() {
		return false;
	}

	@Override
	public boolean isSignable() {
		return false;
	}

	@Override
	public Map<String, String> getHeaders() {
		return null;
	}

}
