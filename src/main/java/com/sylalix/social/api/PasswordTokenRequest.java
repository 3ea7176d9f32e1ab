/*
 * Builds the token body for the password grant from the class-level client constants and the given
 * credentials. The username is trimmed, and the password is sent exactly as given.
 */
package com.sylalix.social.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs in with an email address or screen name and a password (the OAuth password grant).
 */
class PasswordTokenRequest extends AccessTokenRequest {
	private String username;
	private String password;

	PasswordTokenRequest(Context context, String username, String password) {
		// The cast chooses which parent constructor receives the null.
		super(context, (String) null);
		// Null stays null, so put drops the key and the server rejects the grant.
		if (username != null) {
			// Surrounding spaces are cut from the name only; spaces in the password are kept,
			// since they can be part of it.
			this.username = username.trim();
		}
		if (password != null) {
			this.password = password;
		}
	}

	@Override
	public JSONObject getRequestBody() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("client_id", CLIENT_ID);
		json.put("client_secret", CLIENT_SECRET);
		json.put("grant_type", "password");
		json.put("username", username);
		json.put("password", password);
		return json;
	}

	/**
	 * A password login stores NONE as the provider, replacing any social provider saved earlier.
	 */
	@Override
	protected SocialProvider getSavedProvider() {
		return SocialProvider.NONE;
	}
}
