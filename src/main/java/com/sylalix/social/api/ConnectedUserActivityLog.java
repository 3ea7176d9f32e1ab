/*
 * Adds the linked-account provider and display name to the subject-user log. parseJson reads them
 * after the superclass fields, and trackRequest copies them after the superclass copy.
 */
package com.sylalix.social.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A friend from a linked account (Facebook, Twitter) started using the app. The subject user is
 * that friend; "account_provider" and "account_display_name" tell where the friend comes from.
 */
public class ConnectedUserActivityLog extends SubjectUsersObject {
	private SocialProvider2 provider;
	private String displayName;

	@Override
	protected void trackRequest(final ActivityLog log) {
		super.trackRequest(log);
		// The cast holds because copyFrom builds the copy with newLog from the same type; any
		// other class here would throw ClassCastException.
		final ConnectedUserActivityLog connectedLog = (ConnectedUserActivityLog) log;
		this.provider = connectedLog.getProvider();
		this.displayName = connectedLog.getDisplayName();
	}

	@Override
	protected void parseJson(final JSONObject json) throws JSONException {
		super.parseJson(json);
		this.provider = SocialProvider2.parse(json.optString("account_provider"));
		// A missing or JSON-null display name stays null instead of becoming optString's empty
		// string.
		if (!json.isNull("account_display_name")) {
			this.displayName = json.optString("account_display_name");
		}
	}

	public User getUser() {
		return getSubjectUser();
	}

	public SocialProvider2 getProvider() {
		return provider;
	}

	public String getDisplayName() {
		return displayName;
	}
}
