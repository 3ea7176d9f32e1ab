/*
 * Downloads one image from the images base URL and saves the raw HTTP body to a local file. The
 * path joins bucket, photo id and size as /photos/bucket/id_size. The request is neither signed
 * nor authenticated, and this class adds no headers of its own. The HttpResponse overload of
 * parseResponse drives saveFile, while the JSON overload always yields null.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.Cache;
import com.sylalix.social.api.request.HttpMethod2;
import com.sylalix.social.api.request.ApiRequest;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.ImageFileUtils;

public class DownloadPhotoRequest extends BaseRequest {
	private String photoId;
	private String bucket;
	private ImageSize2 size;

	final PhotoCollection store;

	public DownloadPhotoRequest(PhotoCollection store, Context context, String photoId, String bucket, ImageSize2 size) {
		super(context);
		this.store = store;
		this.photoId = photoId;
		this.bucket = bucket;
		this.size = size;
	}

	@Override
	public String getPath() {
		return "/photos/" + bucket + "/" + photoId + "_" + size.toString();
	}

	@Override
	public Map<String, String> getHeaders() {
		return null;
	}

	public File handleResponse(int statusCode, JSONObject response) {
		return null;
	}

	public File saveFile(HttpResponse response) {
		// The status is recorded before the check, so it is available even when null is returned
		// for a non-200 reply.
		setStatusCode(response.getStatusLine().getStatusCode());
		AppLog.logInfo("statusCode " + response.getStatusLine().getStatusCode());
		
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			return null;
		}
		File file = store.buildPhotoFile(context, photoId, bucket, size);
		AppLog.logInfo("file " + file);
		AppLog.logInfo("response " + response);
		try {
			// An IOException while copying escapes unchecked through sneakyThrow, so the caller
			// gets no File and no cache entry.
			ImageFileUtils.copyStreamToFile(response.getEntity().getContent(), file.toString());
		} catch (IOException e) {
			throw sneakyThrow(e);
		}
		// The cache key is the file's name, and the file is cached only if it exists on disk; the
		// File is returned either way.
		if (file.exists()) {
			Cache.put(file.getName(), file);
		}
		return file;
	}

	@Override
	public String getBaseUrl()
	{
		return ApiRequest.url(ApiRequest.IMAGES_BASE_URL);
	}

	@Override
	public boolean isExpectedStatus(int statusCode)
	{
		switch (statusCode)
		{
		case HttpStatus.SC_OK:
			return true;
		default:
			AppLog.logWarning("statusCode " + statusCode + " is not expected. HTTP RESPONSE exception will be thrown.");
			return false;
		}
	}

	@Override
	public boolean isSignable() {
		return false;
	}

	@Override
	public boolean requiresAuth() {
		return false;
	}

	@Override
	public Object parseResponse(int statusCode, JSONObject responseObj) {
		return handleResponse(statusCode, responseObj);
	}

	@Override
	public Object parseResponse(HttpResponse response) {
		return saveFile(response);
	}

	@Override
	public HttpMethod2 getMethod() {
		return HttpMethod2.GET;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so the original checked exception propagates
		// unchanged; the RuntimeException return type only lets callers write throw
		// sneakyThrow(e).
		throw (T) thrown;
	}
}
