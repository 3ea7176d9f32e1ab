/*
 * Fetches any URL with a GET and saves a 200 body into a new temporary file in the app cache
 * directory. The file name starts with the given prefix and gets an extension when the
 * Content-type header matches a known MimeType exactly. Neither auth nor signing is applied.
 * UploadBatch.upload creates these requests.
 */
package com.sylalix.social.api;

import android.content.Context;
import android.net.Uri;

import com.sylalix.api.v2.model.Files.MimeType;
import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.HttpMethod2;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.json.JSONObject;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.ImageFileUtils;

public class FileDownloadRequest extends BaseRequest {

	final UploadBatch batch;
	private String fileNamePrefix;
	private Uri uri;
	/**
	 * Taken from the constructor's headers argument but handed out through getExtraParams.
	 */
	private Map<String, String> headers2;

	public FileDownloadRequest(UploadBatch batch, Context context, String url, String fileName, Map headers) {
		super(context);
		this.batch = batch;
		this.uri = Uri.parse(url);
		this.fileNamePrefix = fileName;

		this.headers2 = headers;
	}

	public File parseResult(int statusCode, JSONObject response) {
		return null;
	}

	public File saveDownload(HttpResponse response) throws IOException {
		File file = null;

		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

			// getFirstHeader ignores the case of the header name; a missing header leaves strmime
			// null, and null matches no constant.
			Header header = response.getFirstHeader("Content-type");
			String strmime = header != null ? header.getValue() : null;
			MimeType mimeType = null;
			for (MimeType eachMimeType : MimeType.values()) {
				// equals is exact, so a header value carrying extra parameters must match a
				// constant's string in full, or no suffix is added.
				if (eachMimeType.toString().equals(strmime)) {
					mimeType = eachMimeType;
					break;
				}
			}

			File cacheDir = context.getCacheDir();
			String suffix = "";
			if (mimeType != null) {
				if (mimeType.getFileExtension() != null && mimeType.getFileExtension().length() > 0) {
					// The dot is added here, so a MimeType whose extension is null or empty leaves
					// the suffix empty.
					suffix = "." + mimeType.getFileExtension();
				}
			}

			try {
				// createTempFile needs a prefix of at least three characters and adds random
				// digits; an empty suffix means no extension, whereas null would give .tmp.
				file = File.createTempFile(fileNamePrefix, suffix, cacheDir);
			} catch (IOException e) {
				AppLog.logError(e);
			}
			// The File returned by copyStreamToFile is the one handed back.
			file = ImageFileUtils.copyStreamToFile(response.getEntity().getContent(), file);
		}

		return file;
	}

	@Override
	public String getPath() {
		return uri.getPath();
	}

	@Override
	public boolean isExpectedStatus(int statusCode) {
		return HttpStatus.SC_OK == statusCode;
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
		return saveDownload(response);
	}

	@Override
	public Map<String, String> getExtraParams() {
		return headers2;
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

}
