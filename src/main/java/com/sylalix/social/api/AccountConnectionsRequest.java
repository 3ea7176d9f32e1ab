/*
 * Builds a paged GET for the connections of one account under a user, and turns a 200 reply into
 * entries on the caller's MeRequest. The constructor checks the paging bounds and reads the auth
 * type, token and, when needed, the secret from the AuthProvider. getPath and getExtraParams
 * branch on idsOnly and on the stored token type. parseResponse adds either bare ids or full user
 * objects to userList and returns that same object, so several pages can build up in one list.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.HttpMethod2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.facebook.AuthProvider;
import ymst.android.sylalix.facebook.AuthType;

public class AccountConnectionsRequest extends BaseRequest {
	private String userId;
	private String accountId;
	private int offset = 0;
	private int count = 20;
	private String token;
	private String tokenSecret;
	private AuthType tokenType;
	private MeRequest userList;
	private boolean idsOnly;
	/**
	 * Keys checked on each returned user object before it is added.
	 */
	private final String[] userFields = new String[] {
	        "id", "screen_name",
	        "locale", "display_name", "biography", "relationship_status",
	        "profile_icon_updated_at", "cover_picture_updated_at", "account_display_name"
	};

	public AccountConnectionsRequest(Context context, String userId, String accountId, int offset, int count,
	        AuthProvider authProvider,
	        boolean idsOnly, MeRequest userList) {
		super(context);
		// offset 0 is the first page; count must be at least 1, so offset 0 with count 0 is
		// rejected.
		if (offset < 0) {
			throw new IllegalArgumentException("Illegal offset number " + offset);
		}
		if (count <= 0) {
			throw new IllegalArgumentException("Illegal count number " + count);
		}
		this.userId = userId;
		this.accountId = accountId;
		this.offset = offset;
		this.count = count;

		tokenType = authProvider.getAuthType();
		token = authProvider.getAccessToken();
		// tokenSecret stays null unless the provider reports TOKEN_AND_SECRET.
		if (tokenType == AuthType.TOKEN_AND_SECRET) {
			tokenSecret = authProvider.getTokenSecret();
		}

		this.idsOnly = idsOnly;
		this.userList = userList;
	}

	@Override
	public MeRequest parseResponse(int statusCode, JSONObject response) {
		MeRequest requests = null;
		try {
			switch (statusCode) {
			case 200:
				// The total is set on userList before any entries are added, even when the body is
				// null or lacks the expected array.
				int totalCount = getTotalCount();
				userList.setTotalCount(totalCount);
				if (idsOnly) {
					// A null body or one without user_ids leaves userList unchanged, but it is
					// still returned.
					if (response != null && response.has("user_ids")) {
						JSONArray ids = response.optJSONArray("user_ids");
						for (int i = 0; i < ids.length(); i++) {
							userList.addUserId(ids.getString(i));
						}
					}
				} else if (response != null && response.has("users")) {
					// Users are gathered in a fresh MeRequest and merged into userList with one
					// addUsers call.
					MeRequest accounts = new MeRequest();
					for (int i = 0; i < response.optJSONArray("users").length(); ++i) {
						checkMandatoryFields(response.optJSONArray("users").optJSONObject(i), userFields, getRequestName()
						        + " RESPONSE");
						accounts.addUser(response.optJSONArray("users").optJSONObject(i), true);
					}
					userList.addUsers(accounts);
				}
				requests = userList;
				break;
			}
		} catch (JSONException e) {
			throw rethrow(e);
		}
		// Any status other than 200 returns null.
		return requests;
	}

	@Override
	public String getPath() {
		// For user u1 and account a1, ids mode gives /v2/users/u1/accounts/a1/connection_ids, and
		// full mode ends in /connections.
		return idsOnly ? "/v2/users/" + userId + "/accounts/" + accountId
		        + "/connection_ids" : "/v2/users/" + userId
		        + "/accounts/" + accountId + "/connections";
	}

	@Override
	public boolean isExpectedStatus(int statusCode) {
		boolean result = false;
		switch (statusCode) {
		case 200:
			result = true;
			break;
		}
		return result;
	}

	@Override
	public HttpMethod2 getMethod() {
		return HttpMethod2.GET;
	}

	@Override
	public Map<String, String> getExtraParams() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("user_id", userId);
		map.put("account_id", accountId);
		map.put("offset", Integer.toString(offset));
		map.put("count", Integer.toString(count));
		// ACESSS_TOKEN sends one access-token parameter. Every other type sends the OAuth token
		// and secret pair.
		if (tokenType == AuthType.ACESSS_TOKEN) {
			map.put("account_access_token", token);
		} else {
			map.put("account_oauth_token", token);
			map.put("account_oauth_token_secret", tokenSecret);
		}
		return map;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
