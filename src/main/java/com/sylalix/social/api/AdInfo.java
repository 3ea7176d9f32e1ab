/*
 * Ad description read from JSON: id and landing_page_url are required, and app_package_name is
 * optional.
 */
package com.sylalix.social.api;

import org.json.JSONException;
import org.json.JSONObject;

public class AdInfo extends RequestManager {

	private String id;
	private String landingPageUrl;
	private String appPackageName;

	/**
	 * Leaves every field null; nothing here fills them later except parseJson.
	 */
	public AdInfo() {

	}

	public AdInfo(JSONObject json) throws JSONException {
		parseJson(json);
	}

	public String getId() {
		return id;
	}

	protected void parseJson(JSONObject json) throws JSONException {
		if (json == null) {
			throw new NullPointerException("json obj is null");
		}

		// getString throws JSONException if either required key is missing, so a parsed AdInfo
		// always has both values.
		this.id = json.getString("id");
		this.landingPageUrl = json.getString("landing_page_url");
		// When the key is absent, appPackageName stays null rather than becoming an empty string.
		if (json.has("app_package_name")) {
			this.appPackageName = json.optString("app_package_name");
		}
	}

	public String getAppPackageName() {
		return this.appPackageName;
	}

	public String getLandingPageUrl() {
		return this.landingPageUrl;
	}

	@Override
	public String toString() {
		return this.getClass().getSimpleName() + " : " + this.id;
	}
}
