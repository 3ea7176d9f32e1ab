/*
 * Activity log entry that also carries its subject users. parseJson reads the parent's fields,
 * then a count, a truncation flag and a MeRequest built from either one subject_user object or a
 * subject_users array. trackRequest copies those three values from another entry of this class.
 */
package com.sylalix.social.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectUsersObject extends ActivityLog {
	/**
	 * Comes from subject_users_count, defaulting to 1; it is not derived from the parsed list.
	 */
	private int subjectUsersCount;
	private MeRequest subjectUsers;
	private boolean subjectUsersTruncated;

	public SubjectUsersObject() {

	}

	public SubjectUsersObject(JSONObject json) throws JSONException {
		super(json);
	}

	@Override
	protected void trackRequest(ActivityLog request) {
		super.trackRequest(request);
		// Throws ClassCastException for any other ActivityLog type. The MeRequest reference is
		// shared rather than copied, so both entries use the same iteration position.
		final SubjectUsersObject userslog = (SubjectUsersObject) request;
		this.subjectUsers = userslog.getSubjectUsers();
		this.subjectUsersCount = userslog.subjectUsersCount;
		this.subjectUsersTruncated = userslog.subjectUsersTruncated;
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		super.parseJson(json);

		subjectUsersTruncated = json.optBoolean("subject_users_truncated", false);
		subjectUsersCount = json.optInt("subject_users_count", 1);
		// The single-user form is used only when the count is 1 and subject_user exists. For
		// example, a count of 3 requires subject_users, and a count of 1 without subject_user
		// falls back to subject_users. Having neither throws JSONException, and the message
		// includes the count.
		if (this.subjectUsersCount == 1 && json.has("subject_user")) {

			final JSONObject userJson = json.getJSONObject("subject_user");
			subjectUsers = new MeRequest(userJson, true);

		} else if (json.has("subject_users")) {

			final JSONArray array = json.getJSONArray("subject_users");
			subjectUsers = new MeRequest(array);

		} else {
			throw new JSONException(
					"could not find subject_user and subject_users, count "
							+ subjectUsersCount);
		}

	}

	public User getSubjectUser() {
		// rewind() is called on the same MeRequest that getSubjectUsers() hands out, so this
		// affects any caller iterating it. Returns null when there are no users.
		if (subjectUsers != null) {
			subjectUsers.rewind();
			if (subjectUsers.hasNext()) {
				return subjectUsers.nextUser();
			}
		}

		return null;
	}

	public int getSubjectUsersCount() {
		return subjectUsersCount;
	}

	/**
	 * Returns the same instance that getSubjectUser rewinds.
	 */
	public MeRequest getSubjectUsers() {
		return subjectUsers;
	}

}
