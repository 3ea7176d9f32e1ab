/*
 * Posts hashed address-book entries to look up matching users, and appends them to the caller's
 * list. The constructor needs at least one non-empty set. getRequestBody prefixes each email and
 * phone number with a fixed string and hashes it with SHA-1, so the body holds digests only.
 * parseResponse reads the users array of a 200 reply into a fresh MeRequest, merges it into
 * userList and returns that shared list.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.security.NoSuchAlgorithmException;
import java.util.Set;

import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.HttpMethod2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.DigestUtils;

public class AddressBookUsersRequest extends BaseRequest {
	private MeRequest userList;
	private Set<String> emails;
	private Set<String> phoneNumbers;
	final MeRequest client;

	public AddressBookUsersRequest(MeRequest client, Context context, Set emails, Set phones, MeRequest userList) {
		super(context);
		this.client = client;
		// Either set alone may be null or empty. For example, no emails and one phone number is
		// accepted.
		if ((emails == null || emails.size() < 1) && (phones == null || phones.size() < 1)) {
			throw new IllegalArgumentException("mail address and phone number are empty");
		}
		this.emails = emails;
		this.phoneNumbers = phones;
		this.userList = userList;
	}

	@Override
	public MeRequest parseResponse(int statusCode, JSONObject response) {
		MeRequest requests = null;
		if ((response != null) && statusCode == 200) {
			try {
				MeRequest userInfos = new MeRequest();
				// getJSONArray throws when users is absent; rethrow passes that up unchecked.
				JSONArray jsonArray = response.getJSONArray("users");

				AppLog.logInfo("user info entries : " + jsonArray.length());
				for (int i = 0; i < jsonArray.length(); i++) {
					userInfos.addUser(jsonArray.optJSONObject(i), true);
				}
				userList.addUsers(userInfos);
				requests = userList;
			} catch (JSONException e) {
				throw rethrow(e);
			}
		}
		// null when the body is missing or the status is not 200.
		return requests;
	}

	@Override
	public String getPath() {
		return "/v2/users/get_users_by_address_book";
	}

	@Override
	public boolean isExpectedStatus(int statusCode) {
		return statusCode == 200;
	}

	@Override
	public HttpMethod2 getMethod() {
		return HttpMethod2.POST;
	}

	@Override
	public JSONObject getRequestBody() {
		JSONObject jsonRB = new JSONObject();

		try {
			// A key is written only when its set has entries, so a lookup by email alone sends no
			// phone array.
			if (null != emails && emails.size() > 0) {
				JSONArray jsonArray = new JSONArray();
				for (String addr : emails) {
					try {
						String email = DigestUtils.getSha1("HASH_SALT_PLACEHOLDER_" + addr);
						jsonArray.put(email);
					} catch (NoSuchAlgorithmException e) {
					}
				}
				jsonRB.put("email_downcase_hashes", jsonArray);
			}

			if (null != phoneNumbers && phoneNumbers.size() > 0) {
				JSONArray jsonArray = new JSONArray();
				for (String number : phoneNumbers) {
					try {
						String num = DigestUtils.getSha1("HASH_SALT_PLACEHOLDER_" + number);
						jsonArray.put(num);
					} catch (NoSuchAlgorithmException e) {
					}
				}
				jsonRB.put("telephone_number_hashes", jsonArray);
			}
		} catch (JSONException e) {
			AppLog.logError(e);
			// A JSON failure gives a null body rather than a partial one.
			jsonRB = null;
		}

		return jsonRB;
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
