/*
 * Photo activity log entry that carries its object users. parseJson adds object_users_count,
 * object_users_truncated and a MeRequest built from object_user or object_users on top of the
 * parent's fields. trackRequest copies those three values from another UsersObject.
 */
package com.sylalix.social.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UsersObject extends PhotoActivityLog {
	private MeRequest users;
	private int usersCount;
	private boolean usersTruncated;

	public UsersObject() {

	}

	public UsersObject(JSONObject json) throws JSONException {
		super(json);
	}

	@Override
	protected void trackRequest(ActivityLog request) {
		super.trackRequest(request);
		// Throws ClassCastException for any other ActivityLog type. The MeRequest is shared, not
		// copied.
		final UsersObject userslog = (UsersObject) request;
		this.users = userslog.getUsers();
		this.usersCount = userslog.getUsersCount();
		this.usersTruncated = userslog.isUsersTruncated();
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		super.parseJson(json);

		// Defaults to a count of 1 and not truncated when the keys are missing.
		this.usersCount = json.optInt("object_users_count", 1);
		this.usersTruncated = json.optBoolean("object_users_truncated", false);

		// A single object_user is used only with a count of 1; otherwise object_users must exist.
		// For example, a count of 2 with only object_user throws "could not find object_user and
		// object_users, count 2".
		if (this.usersCount == 1 && json.has("object_user")) {

			final JSONObject userJson = json.getJSONObject("object_user");
			this.users = new MeRequest(userJson, true);

		} else if (json.has("object_users")) {

			final JSONArray array = json.getJSONArray("object_users");
			this.users = new MeRequest(array);

		} else {
			throw new JSONException(
					"could not find object_user and object_users, count "
							+ usersCount);
		}
	}

	public int getUsersCount() {
		return usersCount;
	}

	public boolean isUsersTruncated() {
		return usersTruncated;
	}

	public MeRequest getUsers() {
		return users;
	}
}
