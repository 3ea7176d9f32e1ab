/*
 * Batches follow, unfollow, block and unblock actions toward other users and sends them in one
 * request to /v2/users/{user}/relationships. Callers queue one action per target user with
 * addOrOverwriteRequest and then call update, which runs UpdateAction on a task. A 200 reply is
 * parsed back into the same container, replacing the list of Relationship entries that each hold a
 * user id and a status. A Facebook provider adds its access token to the body, and any follow adds
 * tracking info. A 400 error type becomes a localized message through Error400.
 */
package com.sylalix.api.v2.model;

import android.content.Context;

import com.sylalix.api.v2.model.exception.RestApiException;
import com.sylalix.api.v2.model.task.RestApiActionInterface;
import com.sylalix.api.v2.model.task.RestApiActionTask;
import com.sylalix.api.v2.model.task.RestApiBaseAction;
import com.sylalix.api.v2.model.task.RestApiEventHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.R;
import ymst.android.sylalix.socialService.AccountProviderInterface;
import ymst.android.sylalix.socialService.FacebookService;
import ymst.android.sylalix.util.Log;

public class Relationships extends BaseModel {

	// parameters and keys
	public static final String PROP_ARR_RELATIONSHIPS = "relationships";
	public static final String PROP_STR_USER_ID = "user_id";
	public static final String PROP_STR_ACTION = "action";
	public static final String PROP_STR_STATUS = "status";
	public static final String PROP_STR_ACCOUNT_PROVIDER = "account_provider";
	public static final String PROP_STR_ACCOUNT_ACCESS_TOKEN = "account_access_token";

	// URLs
	private static final String API_PREFIX = "/v2/users/";
	private static final String API_PARTS_RELATIONSHIPS = "/relationships";
	private static final String API_ME_USER_ID = "me";

	/**
	 * Action names sent in requests. toString gives the lowercase name, for example UNFOLLOW
	 * becomes "unfollow".
	 */
	public enum RelationshipAction {
		FOLLOW, UNFOLLOW, BLOCK, UNBLOCK;

		@Override
		public String toString() {
			return name().toLowerCase(Locale.US);
		}
	}

	/**
	 * One entry of a response: the other user's id and the status toward that user.
	 */
	public static class Relationship extends BaseModel {
		private String mUserId;
		private RelationshipStatus mStatus;

		public Relationship(JSONObject json) throws JSONException {
			mStatus = RelationshipStatus.NONE;
			parseJson(json);
		}

		public String getUserId() {
			return mUserId;
		}

		public RelationshipStatus getStatus() {
			return mStatus;
		}

		@Override
		protected int getDataSize() {
			return 1;
		}

		@Override
		protected Object toJson() {
			return null;
		}

		@Override
		protected void parseJson(JSONObject json) throws JSONException {
			// json must be non-null, because has is called on it directly. Relationships.parseJson
			// skips null array entries before they reach this point.
			if (json.has(PROP_STR_USER_ID)) {
				mUserId = json.getString(PROP_STR_USER_ID);
			}
			// Text matching any status's string form is mapped. Any other text leaves the status NONE.
			if (json.has(PROP_STR_STATUS)) {
				String statusText = json.getString(PROP_STR_STATUS);
				for (RelationshipStatus status : RelationshipStatus.values()) {
					if (status.toString().equals(statusText)) {
						mStatus = status;
						break;
					}
				}
			}
		}

		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append(mUserId).append(" status [").append(mStatus.toString()).append("]");
			return sb.toString();
		}
	}

	/**
	 * Sends every pending request of the container in one call and parses a 200 reply back into
	 * that same container.
	 */
	protected static class UpdateAction extends RestApiBaseAction<Relationships> {
		private String mMyUserId;
		private Relationships mContainer;
		private AccountProviderInterface mProvider;

		public UpdateAction(Context context, String myUserId, AccountProviderInterface provider, Relationships targetContainer) {
			super(context);
			mMyUserId = myUserId;
			mContainer = targetContainer;
			mProvider = provider;
		}

		@Override
		public String getApi() {
			StringBuilder sb = new StringBuilder();
			// With the default user this gives "/v2/users/me/relationships".
			sb.append(API_PREFIX).append(mMyUserId).append(API_PARTS_RELATIONSHIPS);
			return sb.toString();
		}

		@Override
		public JSONObject getRequestJson() throws JSONException {
			if (mContainer == null) {
				return super.getRequestJson();
			}
			// Reads the container's private request map directly, which works because this class
			// is nested in Relationships.
			Map<String, RelationshipAction> actionMap = mContainer.mRequests;
			if (actionMap.size() < 1) {
				// 処理は行わない
				return null;
			}
			try {
				JSONObject requestJson = new JSONObject();
				// Requests go out in HashMap order, not the order they were added. For example,
				// {u1: FOLLOW, u2: BLOCK} becomes {user_id u1, action "follow"} and {user_id u2,
				// action "block"}, in either order.
				Iterator<String> it = actionMap.keySet().iterator();
				JSONArray actionArray = new JSONArray();
				boolean isIncludeFollow = false;
				while (it.hasNext()) {
					String userId = it.next();
					RelationshipAction action = actionMap.get(userId);
					switch (action) {
					case FOLLOW:
						// Remembered so that tracking info is attached once for the whole body,
						// and only when at least one action is a follow.
						isIncludeFollow = true;
						break;
					}
					JSONObject eachActionJson = new JSONObject();
					eachActionJson.put(PROP_STR_USER_ID, userId);
					eachActionJson.put(PROP_STR_ACTION, action.toString());
					actionArray.put(eachActionJson);
				}
				requestJson.put(PROP_ARR_RELATIONSHIPS, actionArray);
				// Only a FacebookService provider adds the account provider name and its access
				// token. Any other provider, or none, sends just the relationships array.
				if (mProvider != null && mProvider instanceof FacebookService) {
					requestJson.put(PROP_STR_ACCOUNT_PROVIDER, Accounts.AccountProvider.FACEBOOK.toString());
					requestJson.put(PROP_STR_ACCOUNT_ACCESS_TOKEN, mProvider.getAccessToken());
				}
				if (isIncludeFollow == true) {
					attachTrackingInfo(requestJson);
				}
				return requestJson;
			} catch (JSONException e) {
				Log.e(e);
			}
			return null;
		}

		@Override
		public boolean isSuccessStatusCode(int statusCode) {
			switch (statusCode) {
			case 200:
				return true;
			}
			return false;
		}

		@Override
		public Relationships handleResponse(int statusCode, JSONObject response) {
			switch (statusCode) {
			case 200:
				try {
					if (response != null) {
						// A 200 with a body replaces the container's relationship list, and a 200
						// without one returns the container unchanged. A parse failure is logged
						// and gives null.
						if (mContainer != null) {
							mContainer.parseJson(response);
						}
					}
					return mContainer;
				} catch (JSONException e) {
					Log.e(e);
				}
				break;
			}
			return null;
		}

		@Override
		public RestApiException handleException(RestApiException exception) {
			super.handleException(exception);
			Log.e(getTag());
			if (exception.getErrorType() == RestApiException.ErrorType.HTTP_ERROR_RESPONSE) {
				int statusCode = exception.getStatusErrorCode();
				String responseText = parseJsonErrorType();
				switch (statusCode) {
				case 400:
					// This Error400 keeps the default toString, which is the uppercase name, so
					// the case-insensitive match maps "not_following" to NOT_FOLLOWING. Unmatched
					// text keeps the base message.
					Error400 error400 = Error400.getErrorType(responseText);
					if (error400 != null) {
						exception.setLocalizedMessage(mContext, error400.getStringId());
					}
					break;
				}
			}
			return exception;
		}
	}

	/**
	 * The user named in the request URL: "me" unless the one-argument constructor sets another id.
	 */
	private String mUserId = API_ME_USER_ID;

	/**
	 * One pending action per target user id. A later action for the same id replaces the earlier
	 * one.
	 */
	private Map<String, RelationshipAction> mRequests = new HashMap<String, RelationshipAction>();
	/**
	 * Entries of the last parsed response. The list is replaced as a whole each time a parse finds
	 * the array.
	 */
	private List<Relationship> mRelationships = new ArrayList<Relationship>();

	public Relationships(String userId) {
		mUserId = userId;
	}

	public Relationships() {
		mUserId = "me";
	}

	/**
	 * 対象ユーザ向けのリクエストをリストに追加する。リストには同一ユーザに対するリクエストを一つしかいれないため、
	 * すでに前のリクエストが上書きされる。例えば事前にFOLLOWがあって、BLOCKを追加したらBLOCKのみとなる
	 * 
	 * @param targetUserId	処理対象のユーザID
	 * @param action		ユーザ操作の種別
	 */
	public void addOrOverwriteRequest(String targetUserId, RelationshipAction action) {
		if (targetUserId == null || targetUserId.length() < 1) {
			// 相手のユーザIDが不正なのでなにもせず終了
			return;
		}
		mRequests.put(targetUserId, action);
	}

	public boolean hasRequestFor(String targetUserId) {
		return mRequests.containsKey(targetUserId);
	}

	/**
	 * このクラスが保持しているリクエストの中身をユーザIDから取得するためのメソッド。
	 * リクエストにユーザIDが存在しない場合は例外。<br>
	 * メソッドを呼ぶ前に {@link #hasRequestFor(String)} メソッドで存在しているか確認して呼ぶこと。
	 * 
	 * @param targetUserId	変化を知りたいユーザのユーザID
	 * @return	対象ユーザへのリクエスト。このクラスの内部リストに無いユーザIDが引数に渡された場合は{@link IllegalArgumentException}が発行される
	 * @see #hasRequestFor(String)
	 * @see #addOrOverwriteRequest(String, RelationshipAction)
	 */
	public RelationshipAction getRelationActionFor(String targetUserId) {
		if (hasRequestFor(targetUserId) == false) {
			throw new IllegalArgumentException("request (user_id " + targetUserId + ") not found");
		}
		return mRequests.get(targetUserId);
	}

	public int getRequestCount() {
		return mRequests.size();
	}

	/**
	 * Returns a read-only view backed by the list, so it also shows entries from later responses.
	 */
	public List<Relationship> getRelationshipList() {
		return Collections.unmodifiableList(mRelationships);
	}

	public RestApiActionTask<Relationships> update(Context context, RestApiEventHandler<Relationships> eventHandler) {
		// No provider is given, so no account fields are sent.
		UpdateAction action = new UpdateAction(context, mUserId, null, this);
		RestApiActionTask<Relationships> task = getActionTask(context, eventHandler);
		task.execute(action);
		return task;
	}

	public RestApiActionTask<Relationships> update(Context context, AccountProviderInterface provider, RestApiEventHandler<Relationships> eventHandler) {
		UpdateAction action = new UpdateAction(context, mUserId, provider, this);
		RestApiActionTask<Relationships> task = getActionTask(context, eventHandler);
		task.execute(action);
		return task;
	}

	public int getRelationshipCount() {
		return getDataSize();
	}

	@Override
	protected int getDataSize() {
		return mRelationships.size();
	}

	@Override
	protected Object toJson() {
		return null;
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		// Without the array the old list is kept. The list is cleared only when a new array is
		// present, and null entries in it are skipped.
		if (json.has(PROP_ARR_RELATIONSHIPS) == false) {
			Log.e("There is no relations data");
		} else {
			JSONArray relationshipArray = json.getJSONArray(PROP_ARR_RELATIONSHIPS);
			int count = relationshipArray.length();
			mRelationships.clear();
			for (int i = 0; i < count; i++) {
				if (!relationshipArray.isNull(i)) {
					JSONObject relationshipJson = relationshipArray.getJSONObject(i);
					Relationship relationship = new Relationship(relationshipJson);
					mRelationships.add(relationship);
				}
			}
		}
	}

	@Override
	public String toString() {
		String result = null;
		if (mRelationships.size() < 1) {
			result = "There is no relationship response";
		} else {
			// For example, three entries give "3 relationship response".
			result = mRelationships.size() + " relationship response";
		}
		return result;
	}

	/**
	 * Error types of a 400 reply to a relationship update, each tied to a message resource.
	 */
	public enum Error400 {
		INVALID_ACTION(R.string.social_api_relationships_update_error_400_invalid_action),
		NOT_FOLLOWING(R.string.social_api_relationships_update_error_400_not_following),
		BLOCKED(R.string.social_api_relationships_update_error_400_blocked);

		private int mResId = -1;

		private Error400(int resourceId) {
			mResId = resourceId;
		}

		public static Error400 getErrorType(String typeStr) {
			if (typeStr != null) {
				for (Error400 errorType : values()) {
					if (typeStr.equalsIgnoreCase(errorType.toString())) {
						return errorType;
					}
				}
			}
			return null;
		}

		public int getStringId() {
			return mResId;
		}
	}
}
