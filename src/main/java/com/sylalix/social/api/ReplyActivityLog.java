/*
 * Extends a photo entry with the ID of the comment being replied to, parsed from JSON or copied
 * from another reply entry.
 */
package com.sylalix.social.api;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplyActivityLog extends PhotoActivityLog {

	private String		inReplyToCommentId;

	public ReplyActivityLog() {}

	public ReplyActivityLog(final JSONObject object) throws JSONException {
		super(object);
	}

	/*
	 * (non-Javadoc)
	 * @see com.sylalix.social.api.PhotoActivityLog#trackRequest(com.sylalix .social.api.ActivityLog)
	 */
	@Override
	protected void trackRequest(final ActivityLog log) {
		super.trackRequest(log);

		// The cast assumes log is a ReplyActivityLog; any other subclass throws
		// ClassCastException.
		this.inReplyToCommentId = ((ReplyActivityLog) log).getInReplyToCommentId();
	}

	/*
	 * (non-Javadoc)
	 * @see com.sylalix.social.api.PhotoActivityLog#parseJson(org.json.JSONObject)
	 */
	@Override
	protected void parseJson(final JSONObject object) throws JSONException {
		super.parseJson(object);

		// The ID stays null when the key is absent or JSON null; a numeric ID is read back in its
		// string form through optString.
		if (object.has("in_reply_to_comment_id") && !object.isNull("in_reply_to_comment_id")) {
			this.inReplyToCommentId = object.optString("in_reply_to_comment_id");
		}

	}

	/**
	 * @return the inReplyToCommentId
	 */
	public String getInReplyToCommentId() {
		return this.inReplyToCommentId;
	}
}
