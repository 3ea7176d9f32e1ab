/*
 * Holds one page of activity logs plus the paging state the server returned, and starts the
 * related requests through RequestManager. loadLogs and loadLogsSince hand this instance to an
 * ActivityLogListRequest, which parses the reply into it, so results collect here rather than in a
 * new object. newLog maps each type to its subclass, and both parseJson and copyFrom use it, so
 * parsed and copied logs get the same class.
 */
package com.sylalix.social.api;

import android.content.Context;

import com.sylalix.social.api.request.ApiRequest;
import com.sylalix.social.api.request.Request2;
import com.sylalix.social.api.request.ResponseCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.util.AppLog;

/**
 * A page of activity logs (the notification list, the followings' activity, the timeline
 * croutons) in the order the server sent them. Each log is built as the class its type needs.
 */
public class ActivityLogList extends RequestManager {

	/**
	 * Appended to by parseJson and copyFrom; only clear empties it.
	 */
	private List<ActivityLog> logs = new ArrayList<ActivityLog>();
	/**
	 * -1 until a response carrying X-ResultSet-Total has been read.
	 */
	int totalCount = -1;
	/**
	 * The server's "next_offset": -2 means there is no more, -1 that none was given.
	 */
	private int nextOffset = -1;

	public ActivityLogList() {}

	/**
	 * Reads an {"activity_logs":[…]} or {"activity_log":{…}} object, the shape push messages
	 * carry too.
	 */
	public ActivityLogList(JSONObject json) throws JSONException {
		parseJson(json);
	}

	public ApiRequest<ActivityLogList> loadLogs(Context context, LastSeenType type, int offset, int count,
			ResponseCallback<ActivityLogList> callback) {
		// No date bound and no summarizing.
		return start(context, callback, new ActivityLogListRequest(this, context, type, offset, count, null, false));
	}

	/**
	 * Only logs created before createdBefore are listed.
	 */
	public ApiRequest<ActivityLogList> loadLogsSince(Context context, LastSeenType type, int offset, int count,
			Date createdBefore, boolean summarize, ResponseCallback<ActivityLogList> callback) {
		return start(context, callback, new ActivityLogListRequest(this, context, type, offset, count, createdBefore, summarize));
	}

	/**
	 * Stores the number of unread logs in the preference unread_notification_count.
	 */
	public ApiRequest<Integer> loadUnreadCount(Context context, LastSeenType type, ResponseCallback<Integer> callback) {
		return start(context, callback, new UnreadCountRequest(context, type));
	}

	/**
	 * Moves the last-seen time to now, then reloads the unread count, which the callback gets.
	 */
	@SuppressWarnings("unchecked")
	public ApiRequest<Integer> markAllAsRead(Context context, LastSeenType type, ResponseCallback<Integer> callback) {
		// The raw ApiRequest lets two requests with different result types share one execute call,
		// which is why the unchecked warning is suppressed.
		ApiRequest apiRequest = newRequest(context, callback);
		apiRequest.execute(new Request2[] { new UpdateLastSeenRequest(context, type), new UnreadCountRequest(context, type) });
		return apiRequest;
	}

	/**
	 * An empty log of the class that the given type is parsed into.
	 */
	static ActivityLog newLog(ActivityLogType type) {
		// Types not listed here, such as MY_PHOTO_FAVORITED or FOLLOWINGS_POSTS_PHOTO, fall
		// through to PhotoActivityLog.
		switch (type) {
		case MYSELF_FOLLOWED:
		case FOLLOWINGS_ADD_PHOTO_TO_PROFILE_BOARD:
			return new SubjectUsersObject();
		case FOLLOWINGS_FOLLOWS:
			return new FollowActivityLog();
		case CONNECTED_USER_START_USING_SYLALIX:
			return new ConnectedUserActivityLog();
		case MYSELF_PHOTO_BECOME_POPULAR:
		case FOLLOWINGS_PHOTO_BECOME_POPULAR:
			return new PopularPhotoActivityLog();
		case MYSELF_REPLYIED:
			return new ReplyActivityLog();
		case FOLLOWINGS_REPOST:
			return new UsersObject();
		case SYLALIX_INFORMATION:
			return new InformationActivityLog();
		default:
			return new PhotoActivityLog();
		}
	}

	/**
	 * Logs of a type this client does not know are skipped.
	 */
	protected void parseJson(JSONObject json) throws JSONException {
		// "activity_logs" is used when both keys exist; a response with neither key throws before
		// nextOffset is touched.
		if (json.has("activity_logs")) {
			JSONArray array = json.getJSONArray("activity_logs");
			for (int i = 0; i < array.length(); i++) {
				addLog(array.getJSONObject(i));
			}
		} else if (json.has("activity_log")) {
			addLog(json.getJSONObject("activity_log"));
		} else {
			throw new JSONException("could not find activity_log and activity_logs");
		}
		// Always overwritten, so a page without next_offset resets it to -1 even after an earlier
		// page had set it.
		nextOffset = json.optInt("next_offset", -1);
	}

	private void addLog(JSONObject json) throws JSONException {
		// A missing type gives null here, and the log is skipped with a warning instead of making
		// ActivityLog.parseJson throw.
		ActivityLogType type = ActivityLogType.parse(json.optString("type", null));
		if (type == null) {
			AppLog.logWarning("unknown activity log type " + json.optString("type", null));
			return;
		}
		ActivityLog log = newLog(type);
		// A known type with malformed fields still throws from the subclass's parseJson and stops
		// the loop.
		log.parseJson(json);
		logs.add(log);
	}

	/**
	 * Appends copies of the other list's logs and takes its totals.
	 */
	public void copyFrom(ActivityLogList other) {
		if (other != null) {
			for (ActivityLog log : other.getLogs()) {
				// Each copy is built from the log's own type, so the cast in a subclass's
				// trackRequest matches the class newLog returns.
				ActivityLog copy = newLog(log.getType());
				copy.trackRequest(log);
				logs.add(copy);
			}
			// The other list's totals replace this list's totals, even though its logs were
			// appended to the ones already here.
			totalCount = other.totalCount;
			nextOffset = other.nextOffset;
		}
	}

	public void clear() {
		logs.clear();
		totalCount = -1;
		nextOffset = -1;
	}

	public List<ActivityLog> getLogs() {
		return logs;
	}

	/**
	 * The server's total, or the number of logs held while it is unknown.
	 */
	public int getTotalCount() {
		// Example: after clear, with 3 logs copied from a list whose total was unknown, this
		// returns 3.
		return totalCount < 0 ? logs.size() : totalCount;
	}

	public int getNextOffset() {
		return nextOffset;
	}

	@Override
	public String toString() {
		return logs.size() + " activity logs";
	}
}
