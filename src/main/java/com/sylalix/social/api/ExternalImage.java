/*
 * Holds one external image record, which is a link, license fields, an aspect ratio, small and
 * large image URLs and a source, read from JSON and written back to JSON. Download, cache-file
 * lookup and cache deletion all pass this object to the owning ExternalImageCache. That cache
 * names the file from the URL that getUrlForSize picks and from source. parse copies only keys
 * that are present and not JSON null, so any missing key leaves its field at the default of null
 * or 0.0.
 */
package com.sylalix.social.api;

import android.app.Activity;
import android.content.Context;

import com.sylalix.social.api.request.ApiTask;
import com.sylalix.social.api.request.ResponseCallback;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.util.AppLog;

public class ExternalImage extends RequestManager {

	private double aspectRatio;
	private String linkUrl;
	private String linkText;
	private String licenseType;
	private String licenseName;
	private String licenseUrl;
	/**
	 * Read directly by ExternalImageCache.getCacheFile, which is why it is package-visible rather
	 * than private.
	 */
	ImageSource source;
	private String smallImageUrl;
	private String largeImageUrl;

	/**
	 * The cache this image belongs to; every download, lookup and delete call goes through it.
	 */
	final ExternalImageCache owner;

	/**
	 * This constructor takes source from the JSON, and leaves it null where the JSON has none;
	 * getCacheFile puts source into the file name.
	 */
	public ExternalImage(ExternalImageCache owner, JSONObject json) {
		super();
		this.owner = owner;
		parse(json);
		if (!json.isNull("source")) {
			// The text is upper-cased with Locale.US before valueOf, so the lower-case form that
			// toJson writes maps back to its constant; an unknown name makes valueOf throw
			// IllegalArgumentException.
			source = ImageSource.valueOf(json.optString("source").toUpperCase(Locale.US));
		}
	}

	/**
	 * Used by ExternalImageCache.parseImages, where the source comes from the search request
	 * rather than from each JSON entry.
	 */
	public ExternalImage(ExternalImageCache owner, JSONObject json, ImageSource source) {
		super();
		this.owner = owner;
		parseWithSource(json, source);
	}

	private void parseWithSource(JSONObject obj, ImageSource source) {
		parse(obj);
		this.source = source;
	}

	/**
	 * The owner builds an ExternalImageFileRequest for this image and size, and the callback
	 * receives the cache file.
	 */
	public ApiTask<File> download(Activity activity, ImageSize size, ResponseCallback<File> callback) {
		return owner.downloadImage(activity, this, size, callback);
	}

	/**
	 * source is written too, so text passed back through parseImage comes back with it.
	 */
	protected Object toJson() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put("link_url", linkUrl);
		obj.put("link_text", linkText);
		obj.put("license_type", licenseType);
		obj.put("license_name", licenseName);
		obj.put("license_url", licenseUrl);
		// A NaN or infinite aspectRatio makes put throw JSONException, and toJsonString then
		// returns null.
		obj.put("aspect_ratio", aspectRatio);
		obj.put("small_image_url", smallImageUrl);
		obj.put("large_image_url", largeImageUrl);
		// A null source is passed to put as null, which removes the key, so the one-argument
		// constructor later finds it missing and leaves source null.
		obj.put("source", source == null ? null : source.toString());
		return obj;
	}

	/**
	 * Any size other than LARGE, SMALL included, gives the small URL; a null size throws
	 * NullPointerException at the switch.
	 */
	public String getUrlForSize(ImageSize size) {
		String url;
		switch (size) {
			case LARGE:
				url = getLargeImageUrl();
				break;
			case SMALL:
			default:
				url = getSmallImageUrl();
				break;
		}
		return url;
	}

	public void setAspectRatio(double aspectRatio) {
		this.aspectRatio = aspectRatio;
	}

	public void setLinkUrl(String linkUrl) {
		this.linkUrl = linkUrl;
	}

	/**
	 * Because each key is copied only when present and not null, calling parse on an existing
	 * object overwrites only the fields the JSON supplies.
	 */
	protected void parse(JSONObject obj) {
		if (obj == null) {
			AppLog.logWarning("obj null");
		}

		if (!obj.isNull("link_url")) {
			setLinkUrl(obj.optString("link_url"));
		}
		if (!obj.isNull("link_text")) {
			setLinkText(obj.optString("link_text"));
		}
		if (!obj.isNull("license_name")) {
			setLicenseName(obj.optString("license_name"));
		}
		if (!obj.isNull("license_url")) {
			setLicenseUrl(obj.optString("license_url"));
		}
		if (!obj.isNull("license_type")) {
			setLicenseType(obj.optString("license_type"));
		}
		if (!obj.isNull("aspect_ratio")) {
			// optDouble gives NaN when the value is not numeric, and that NaN is stored.
			setAspectRatio(obj.optDouble("aspect_ratio"));
		}
		if (!obj.isNull("small_image_url")) {
			setSmallImageUrl(obj.optString("small_image_url"));
		}
		if (!obj.isNull("large_image_url")) {
			setLargeImageUrl(obj.optString("large_image_url"));
		}
	}

	public boolean deleteCache(Context context, ImageSize size){
		return owner.deleteImageFile(context, this, size);
	}

	public File getCacheFile(Context context, ImageSize size){
		return owner.getCacheFile(context, this, size);
	}

	/**
	 * Returns null instead of throwing when serialization fails; the error is only logged.
	 */
	public String toJsonString() {
		String json;
		try {
			json = toJson().toString();
		} catch (JSONException e) {
			json = null;
			AppLog.logError(e);
		}
		return json;
	}

	public void setLinkText(String linkText) {
		this.linkText = linkText;
	}

	public String getLinkUrl() {
		return linkUrl;
	}

	public void setLicenseName(String licenseName) {
		this.licenseName = licenseName;
	}

	public String getLinkText() {
		return linkText;
	}

	public void setLicenseUrl(String licenseUrl) {
		this.licenseUrl = licenseUrl;
	}

	public String getLicenseName() {
		return licenseName;
	}

	public void setLicenseType(String licenseType) {
		this.licenseType = licenseType;
	}

	public String getLicenseUrl() {
		return licenseUrl;
	}

	public void setSmallImageUrl(String smallImageUrl) {
		this.smallImageUrl = smallImageUrl;
	}

	public String getLicenseType() {
		return licenseType;
	}

	public void setLargeImageUrl(String largeImageUrl) {
		this.largeImageUrl = largeImageUrl;
	}

	public String getSmallImageUrl() {
		return smallImageUrl;
	}

	public String getLargeImageUrl() {
		return largeImageUrl;
	}

	@Override
	public String toString() {
		return aspectRatio + " " + linkUrl;
	}

}
