/*
 * Base model for activity logs: parseJson fills the common fields from the server object, and
 * trackRequest copies them from another instance. ActivityLogList.copyFrom first creates the right
 * subclass with newLog and then calls trackRequest. isVisibleForVersion filters logs by an
 * app-version window.
 */
package com.sylalix.social.api;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.util.DateTimeUtils;

/**
 * One entry of an activity list or of a push message. Subclasses add their own fields in
 * parseJson and copy them in trackRequest, which copies another log of the same class into this
 * one.
 */
public class ActivityLog {
	/**
	 * Never null after parseJson, which throws rather than keep an unknown type.
	 */
	private ActivityLogType type;
	private Date createdAt;
	private boolean summarized;
	/**
	 * The app versions the log is meant for; -1 leaves that end open.
	 */
	private int minAppVersion;
	private int maxAppVersion;

	public ActivityLog() {}

	public ActivityLog(final JSONObject json) throws JSONException {
		parseJson(json);
	}

	/**
	 * "type" is required and must name an ActivityLogType. "created_at" (ISO 8601), "summarized"
	 * and the version bounds are optional.
	 */
	protected void parseJson(final JSONObject json) throws JSONException {
		this.type = ActivityLogType.parse(json.getString("type"));
		if (this.type == null) {
			throw new JSONException("unknown activity log type " + json.getString("type"));
		}
		// A missing or JSON-null created_at leaves createdAt null.
		if (!json.isNull("created_at")) {
			this.createdAt = DateTimeUtils.parseIso8601(json.optString("created_at"));
		}
		this.summarized = json.optBoolean("summarized", false);
		this.minAppVersion = json.optInt("min_app_version", -1);
		this.maxAppVersion = json.optInt("max_app_version", -1);
	}

	protected void trackRequest(final ActivityLog log) {
		this.type = log.type;
		this.createdAt = log.createdAt;
		this.summarized = log.summarized;
		this.minAppVersion = log.minAppVersion;
		this.maxAppVersion = log.maxAppVersion;
	}

	public ActivityLogType getType() {
		return type;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public boolean isSummarized() {
		return summarized;
	}

	public boolean isVisibleForVersion(final Integer version) {
		// Example: min 10 with max -1 shows for version 10 and above; min -1 with max 20 shows for
		// 20 and below; both -1 shows for every version.
		return (minAppVersion < 0 || version >= minAppVersion) && (maxAppVersion < 0 || version <= maxAppVersion);
	}
}
