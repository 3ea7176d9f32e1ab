/*
 * Runs the OAuth token exchange and picks the grant from the constructor used: a null provider
 * means a refresh grant. parseResponse delegates to parseToken, which writes four token fields
 * into SocialAccountManager's static state under its write lock, then saves the refresh token and
 * schedules the next refresh. handleError maps 400 responses with OAuth error names onto messages
 * shown to the user.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.error.ApiErrorType;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.BaseRequest;
import ymst.android.sylalix.util.AppLog;

/**
 * Gets an access token from /v2/oauth/token: with a Facebook or Google access token, a Twitter
 * token and secret, or a refresh token. On success the tokens go into SocialAccountManager, the
 * refresh token and provider are saved, and a refresh is scheduled at half the lifetime.
 */
class AccessTokenRequest extends BaseRequest {
	static final String CLIENT_ID = "YOUR_CLIENT_ID";
	static final String CLIENT_SECRET = "YOUR_CLIENT_SECRET";

	/**
	 * Null only after the refresh constructor; getRequestBody branches on this.
	 */
	private SocialProvider provider;
	private String token;
	private String tokenSecret;
	private String refresh;

	/**
	 * Refresh grant.
	 */
	AccessTokenRequest(Context context, String refreshToken) {
		super(context);
		this.refresh = refreshToken;
	}

	/**
	 * Access-token grant; tokenSecret stays null.
	 */
	AccessTokenRequest(Context context, SocialProvider provider, String token) {
		super(context);
		this.provider = provider;
		this.token = token;
	}

	AccessTokenRequest(Context context, SocialProvider provider, String token, String tokenSecret) {
		// Twitter form: reuses the two-argument constructor, then adds the secret.
		this(context, provider, token);
		this.tokenSecret = tokenSecret;
	}

	@Override
	public String getPath() {
		return "/v2/oauth/token";
	}

	@Override
	public boolean requiresAuth() {
		// This request obtains the token that other requests use, so it does not itself ask for
		// authentication.
		return false;
	}

	@Override
	public JSONObject getRequestBody() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("client_id", CLIENT_ID);
		json.put("client_secret", CLIENT_SECRET);
		if (provider == null) {
			json.put("grant_type", "refresh_token");
			json.put("refresh_token", refresh);
		} else {
			// Social logins use the password grant with the provider's token in place of a
			// password.
			json.put("grant_type", "password");
			json.put("account_provider", provider.toString());
			// Twitter sends token and secret under the OAuth key names; every other provider sends
			// its token as account_access_token.
			if (provider == SocialProvider.TWITTER) {
				json.put("account_oauth_token", token);
				json.put("account_oauth_token_secret", tokenSecret);
			} else {
				json.put("account_access_token", token);
			}
		}
		return json;
	}

	/**
	 * The provider saved with the refresh token; null (a refresh) keeps the saved one.
	 */
	protected SocialProvider getSavedProvider() {
		return provider;
	}

	public Void parseToken(int statusCode, JSONObject response) throws JSONException {
		AppLog.logInfo("Status code : " + statusCode);
		// A non-200 status or a missing body changes nothing and schedules nothing.
		if (statusCode != HttpURLConnection.HTTP_OK || response == null) {
			return null;
		}
		int expiresIn;
		String refreshToken;
		// The fields are written together under the write lock. A missing field makes getString or
		// getInt throw, which leaves the fields already assigned from this response in place and
		// skips the save and schedule below.
		SocialAccountManager.tokenLock.writeLock().lock();
		try {
			SocialAccountManager.accessToken = response.getString("access_token");
			SocialAccountManager.tokenType = response.getString("token_type");
			SocialAccountManager.refreshToken = refreshToken = response.getString("refresh_token");
			SocialAccountManager.expiresIn = expiresIn = response.getInt("expires_in");
		} finally {
			SocialAccountManager.tokenLock.writeLock().unlock();
		}
		// Saving and scheduling run outside the lock, using the locals copied inside it.
		SocialAccountManager.saveTokens(context, getSavedProvider(), refreshToken);
		// Half the lifetime: expires_in 3600 gives 1,800,000 ms.
		SocialAccountManager.scheduleTokenRefresh(context, expiresIn * 500L);
		return null;
	}

	@Override
	public boolean isExpectedStatus(int statusCode) {
		return statusCode == HttpURLConnection.HTTP_OK;
	}

	@Override
	public Object parseResponse(int statusCode, JSONObject response) throws JSONException {
		return parseToken(statusCode, response);
	}

	/**
	 * A 400 whose error type is an OAuthErrorCode gets that code's message.
	 */
	@Override
	public ApiException handleError(ApiException e) {
		super.handleError(e);
		// Only HTTP 400 responses are mapped; getErrorType names the OAuth error, and an unknown
		// name leaves the message unchanged.
		if (e.getErrorType() == ApiErrorType.HTTP_ERROR_RESPONSE && e.getStatusCode() == 400) {
			OAuthErrorCode code = OAuthErrorCode.fromName(getErrorType());
			if (code != null) {
				e.setErrorMessageResource(context, code.getMessageResId());
			}
		}
		return e;
	}
}
