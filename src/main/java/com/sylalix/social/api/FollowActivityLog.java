/*
 * Holds the followed users of a follow entry, either read from JSON or copied from another follow
 * entry. parseJson fills a MeRequest from a single object_user or from the object_users array, and
 * also reads the count and the truncation flag. getObjectUser reads the first user back from that
 * MeRequest.
 */
package com.sylalix.social.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FollowActivityLog extends SubjectUsersObject {

	private MeRequest							users;
	private int									usersCount;
	private boolean								usersTruncated;

	public FollowActivityLog() {

	}

	public FollowActivityLog(final JSONObject object) throws JSONException {
		super(object);
	}

	/**
	 * Rewinds the shared MeRequest before reading, so the first user comes back however far
	 * earlier callers iterated; null when nothing was parsed or the list is empty.
	 */
	public User getObjectUser() {
		User user = null;

		if (this.users != null) {
			this.users.rewind();
			if (this.users.hasNext()) {
				user = this.users.nextUser();
			}
		}

		return user;
	}

	@Override
	protected void trackRequest(final ActivityLog log) {
		super.trackRequest(log);

		final FollowActivityLog request = (FollowActivityLog) log;

		this.users = request.getObjectUsers();
		// getFollowType returns the other entry's usersCount, so this copies the count.
		this.usersCount = request.getFollowType();
		this.usersTruncated = request.isUsersTruncated();
	}

	@Override
	protected void parseJson(final JSONObject object) throws JSONException {
		super.parseJson(object);

		// A missing count defaults to 1, e.g. a body with only object_user parses as one followed
		// user; a count of 1 without object_user falls through to object_users, and a body with
		// neither key throws.
		this.usersCount = object.optInt("object_users_count", 1);
		this.usersTruncated = object.optBoolean("object_users_truncated", false);

		if (this.usersCount == 1 && object.has("object_user")) {
			final JSONObject userObject = object.getJSONObject("object_user");
			this.users = new MeRequest(userObject, true);
		} else if (object.has("object_users")) {
			final JSONArray userArray = object.getJSONArray("object_users");
			this.users = new MeRequest(userArray);
		} else {
			throw new JSONException("could not find object_user and object_users, count " + usersCount);
		}
	}

	/**
	 * @return the usersCount, which is how many people were followed
	 */
	public int getFollowType() {
		return this.usersCount;
	}

	/**
	 * @return the usersTruncated
	 */
	public boolean isUsersTruncated() {
		return this.usersTruncated;
	}

	/**
	 * @return the users
	 */
	public MeRequest getObjectUsers() {
		return this.users;
	}
}
