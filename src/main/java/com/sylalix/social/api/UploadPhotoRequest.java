/*
 * Creates a photo on the server from an already registered upload by sending an authenticated JSON
 * body to /v2/photos. The constructor reads link and license values from the upload once;
 * destinations, tags and protection can be set before the body is built. shouldValidate checks
 * every tag before the base check, and getRequestBody assembles the fields. Only status 201 counts
 * as success, after which the response is parsed into the target collection and that collection is
 * returned.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.util.Date;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.BaseRequest;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.DateTimeUtils;

public class UploadPhotoRequest extends BaseRequest {
	private UploadFile upload;
	private ShareDestinations destinations;
	private List<String> tagNames;
	private String linkUrl;
	private String linkText;
	private String licenseType;
	private String licenseName;
	private String licenseUrl;
	private boolean protect;

	private PhotoCollection target;

	final PhotoCollection store;

	public UploadPhotoRequest(PhotoCollection store, Context context, UploadFile upload, PhotoCollection target) {
		super(context);
		this.store = store;
		this.upload = upload;
		this.target = target;

		// Photos start unprotected; call setProtect(true) before the body is built to change that.
		setProtect(false);
		this.linkUrl = upload.getTitle();
		this.linkText = upload.getComment();
		this.licenseType = upload.getTag();
		this.licenseName = upload.getLocation();
		this.licenseUrl = upload.getPrivacy();
	}

	@Override
	public String getPath() {
		return "/v2/photos";
	}

	public void setDestinations(ShareDestinations destinations) {
		this.destinations = destinations;
	}

	public void setTagNames(List<String> tagNames) {
		this.tagNames = tagNames;
	}

	public void setProtect(boolean protect) {
		this.protect = protect;
	}

	public boolean getProtect() {
		return protect;
	}

	public PhotoCollection handleResponse(int statusCode, JSONObject response) {
		String msg = null;
		try {
			msg = response == null ? null : response.toString(2);
		} catch (JSONException e) {
			throw sneakyThrow(e);
		}
		AppLog.logInfo("StatusCode : " + statusCode + "\n" + msg);

		// Any status other than 201, including 200, returns null and leaves target untouched.
		if (statusCode != HttpStatus.SC_CREATED) {
			return null;
		}

		target.parseSingle(response);
		return target;
	}

	@Override
	public boolean isExpectedStatus(int statusCode)
	{
		switch (statusCode)
		{
		case HttpStatus.SC_CREATED:
			return true;
		default:
			AppLog.logWarning("The statusCode other than 201 is treated as an error. HTTP RESPONSE exception will be thrown.");
			return false;
		}
	}


	@Override
	public Object parseResponse(int statusCode, JSONObject responseObj) {
		return handleResponse(statusCode, responseObj);
	}

	@Override
	public boolean shouldValidate() throws ApiException {
		if (tagNames != null) {
			for (String tag : tagNames) {
				// Each tag passes through TagList.validateTag before the base validation; an
				// ApiException from it ends the check there.
				TagList.validateTag(context, tag);
			}
		}
		return super.shouldValidate();
	}

	@Override
	public JSONObject getRequestBody() throws JSONException {
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("file_register_key", upload.getRegisterKey());
		// putOpt skips null values, so missing optional fields are left out of the body instead of
		// being sent as null.
		jsonObj.putOpt("description", upload.getCaption());
		jsonObj.putOpt("filter_name", upload.getFileName());
		jsonObj.putOpt("frame_name", upload.getFileUrl());
		jsonObj.putOpt("image_source", upload.getSource());
		jsonObj.putOpt("protected", getProtect());

		if (destinations != null) {
			jsonObj.putOpt("destinations", destinations.toJson());
		}
		AppLog.logInfo("destination " + destinations);

		if (tagNames != null && tagNames.size() > 0) {
			JSONArray jsonTags = new JSONArray();
			for (String tag : tagNames) {
				// Null and empty tags are dropped, and tag_names is only set once at least one tag
				// remains; for example, [a, "", null] sends [a].
				if (tag != null && tag.length() > 0) {
					jsonTags.put(tag);
				}
				if (jsonTags.length() > 0) {
					jsonObj.put("tag_names", jsonTags);
				}
			}
		}

		// taken_at is the file's last-modified time; File.lastModified returns 0 for a missing
		// file, which gives the epoch.
		String photoTakenAtDate = DateTimeUtils.formatIso8601(new Date(upload.getFile().lastModified()));
		jsonObj.putOpt("taken_at", photoTakenAtDate);

		jsonObj.putOpt("link_url", linkUrl);
		jsonObj.putOpt("link_text", linkText);

		jsonObj.putOpt("license_type", licenseType);
		jsonObj.putOpt("license_name", licenseName);
		jsonObj.putOpt("license_url", licenseUrl);

		return jsonObj;
	}

	@Override
	public boolean requiresAuth() {
		return true;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
