/*
 * Keeps the current user's profile boards in memory, keyed by board id, and changes them on the
 * server through REST actions. Each board links to one photo. create, update and delete each build
 * an inner action, run it on a task from getActionTask and return that task. The map changes only
 * later, when the action handles its response. Boards are inner instances that share the
 * container's Photos store, and each board sends its own update and delete through the container.
 * A 400 error type is turned into a localized message through Error400.
 */
package com.sylalix.api.v2.model;

import android.content.Context;

import com.sylalix.api.v2.model.exception.RestApiException;
import com.sylalix.api.v2.model.task.RestApiActionInterface;
import com.sylalix.api.v2.model.task.RestApiActionTask;
import com.sylalix.api.v2.model.task.RestApiBaseAction;
import com.sylalix.api.v2.model.task.RestApiEventHandler;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.R;
import ymst.android.sylalix.util.DateTimeUtils;

public class ProfileBoards extends BaseModel {

	private static final String API_CREATE = "/v2/users/me/profile_board_containers";
	/**
	 * The board id is filled in with String.format, so board id "abc" gives
	 * "/v2/users/me/profile_board_containers/abc". Update and delete both use this URL.
	 */
	private static final String API_CHANGE = API_CREATE + "/%s";

	public static final String JSON_KEY_SINGLE = "profile_board_container";
	public static final String JSON_KEY_PLURAL = "profile_board_containers";
	public static final String KEY_STR_PHOTO = "photo";
	public static final String KEY_STR_PHOTO_ID = "photo_id";
	public static final String KEY_STR_DESCRIPTION = "description";
	public static final String KEY_STR_CREATED_AT = "created_at";
	public static final String KEY_STR_UPDATED_AT = "updated_at";
	public static final String KEY_STR_ID = "id";

	/**
	 * Sends the chosen photo id to API_CREATE. Only a 201 counts as success, and only then is the
	 * created board stored in the shared map.
	 */
	protected class CreateAction extends RestApiBaseAction<ProfileBoard> {
		private String mPhotoId;
		public CreateAction(Context context, String photoId) {
			super(context);
			this.mPhotoId = photoId;
		}
		@Override
		public String getApi() {
			return API_CREATE;
		}
		@Override
		public boolean isSuccessStatusCode(int statusCode) {
			return statusCode == 201;
		}
		@Override
		public JSONObject getRequestJson() throws JSONException {
			JSONObject json = new JSONObject();
			json.put(KEY_STR_PHOTO_ID, mPhotoId);
			return json;
		}
		@Override
		public ProfileBoard handleResponse(int statusCode, JSONObject response) throws JSONException, RestApiException {
			ProfileBoard board = null;
			// Any other status returns null and leaves the map unchanged.
			if (statusCode == 201) {
				board = new ProfileBoard(response);
				mProfileBoardMap.put(board.getId(), board);
			}
			return board;
		}
		@Override
		public RestApiException handleException(RestApiException exception) {
			// The base handling runs first. A 400 whose error type text matches an Error400 entry
			// then gets that entry's localized message, and any other error is returned as the
			// base left it.
			super.handleException(exception);
			if (exception.getErrorType() == RestApiException.ErrorType.HTTP_ERROR_RESPONSE) {
				String errorType = parseJsonErrorType();
				switch (exception.getStatusErrorCode()) {
				case 400:
					ProfileBoards.Error400 error = ProfileBoards.Error400.getErrorType(errorType);
					if (error != null) {
						exception.setLocalizedMessage(mContext, error.getStringId());
					}
					break;
				}
			}
			return exception;
		}
	}

	/**
	 * Sends a PUT with only the description to the board's own URL. On 200 it stores the freshly
	 * parsed board under the returned id.
	 */
	protected class UpdateAction extends RestApiBaseAction<ProfileBoard> {
		private String mBoardId;
		private String mDescription;
		public UpdateAction(Context context, String boardId, String description) {
			super(context);
			mBoardId = boardId;
			mDescription = description;
		}
		@Override
		public String getApi() {
			return String.format(Locale.US, API_CHANGE, mBoardId);
		}
		@Override
		public boolean isSuccessStatusCode(int statusCode) {
			return statusCode == 200;
		}
		@Override
		public RestApiActionInterface.ActionType getActionType() {
			return RestApiActionInterface.ActionType.PUT;
		}
		@Override
		public JSONObject getRequestJson() throws JSONException {
			JSONObject json = new JSONObject();
			json.put(KEY_STR_DESCRIPTION, mDescription);
			return json;
		}
		@Override
		public ProfileBoard handleResponse(int statusCode, JSONObject response) throws JSONException, RestApiException {
			// The parsed board replaces any earlier entry with the same id, so a caller holding
			// the old ProfileBoard object keeps its old fields.
			ProfileBoard board = new ProfileBoard(response);
			mProfileBoardMap.put(board.getId(), board);
			return board;
		}
	}

	/**
	 * Issues a DELETE to the board's URL. A 204 counts as success, and the handler then drops the
	 * id from the map without reading the response.
	 */
	protected class DeleteAction extends RestApiBaseAction<Void> {
		private Object mBoardId;
		public DeleteAction(Context context, String boardId) {
			super(context);
			mBoardId = boardId;
		}
		@Override
		public String getApi() {
			return String.format(Locale.US, API_CHANGE, mBoardId);
		}
		@Override
		public boolean isSuccessStatusCode(int statusCode) {
			return statusCode == 204;
		}
		@Override
		public RestApiActionInterface.ActionType getActionType() {
			return RestApiActionInterface.ActionType.DELETE;
		}
		@Override
		public Void handleResponse(int statusCode, JSONObject response) throws JSONException, RestApiException {
			mProfileBoardMap.remove(mBoardId);
			return null;
		}
	}

	/**
	 * Maps board id to board. It is filled by parseJson and by the create and update responses,
	 * and emptied by delete. It is a HashMap, so getArray returns boards in no fixed order.
	 */
	private Map<String, ProfileBoard> mProfileBoardMap;
	/**
	 * Photo store shared by every ProfileBoard of this container. Each board registers its
	 * embedded photo here and later looks it up by id.
	 */
	private Photos mPhotos;

	public ProfileBoards() {
		mProfileBoardMap = new HashMap<String, ProfileBoard>();
		mPhotos = new Photos();
	}

	public ProfileBoard[] getArray() {
		return (mProfileBoardMap == null ? null : mProfileBoardMap.values().toArray(new ProfileBoard[mProfileBoardMap.size()]));
	}
	public ProfileBoard getBoard(String profileBoardId) {
		return (mProfileBoardMap == null ? null : mProfileBoardMap.get(profileBoardId));
	}
	@Override
	public int getDataSize() {
		return (mProfileBoardMap == null ? 0 : mProfileBoardMap.size());
	}
	@Override
	protected Object toJson() throws JSONException {
		return null;
	}
	/**
	 * Accepts either a list under JSON_KEY_PLURAL or one board wrapped under JSON_KEY_SINGLE.
	 * Entries are added or replaced by id and never removed here, so parsing a second list merges
	 * it with the first.
	 */
	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if (json == null) {
			//do nothing
		} else if (json.has(JSON_KEY_PLURAL)) {
			JSONArray array = json.getJSONArray(JSON_KEY_PLURAL);
			final int size = array.length();
			for (int i = 0; i < size; i++) {
				JSONObject data = array.getJSONObject(i);
				if (data != null) {
					ProfileBoard baord = new ProfileBoard(data);
					mProfileBoardMap.put(baord.getId(), baord);
				}
			}
		} else if (json.has(JSON_KEY_SINGLE)) {
			// The whole object is passed on, because ProfileBoard unwraps JSON_KEY_SINGLE itself.
			ProfileBoard baord = new ProfileBoard(json);
			mProfileBoardMap.put(baord.getId(), baord);
		}
	}
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Profile board containers ");
		sb.append(mProfileBoardMap.size());
		return sb.toString();
	}

	/**
	 * The map is not touched until the task handles the response, so reading it right after this
	 * call still shows the old state.
	 */
	public RestApiActionTask<ProfileBoard> create(Context context, String photoId, RestApiEventHandler<ProfileBoard> eventHandler) {
		CreateAction action = new CreateAction(context, photoId);
		RestApiActionTask<ProfileBoard> task = getActionTask(context, eventHandler);
		task.execute(action);
		return task;
	}
	public RestApiActionTask<ProfileBoard> update(Context context, String boardId, String description, RestApiEventHandler<ProfileBoard> eventHandler) {
		UpdateAction action = new UpdateAction(context, boardId, description);
		RestApiActionTask<ProfileBoard> task = getActionTask(context, eventHandler);
		task.execute(action);
		return task;
	}
	public RestApiActionTask<Void> delete(Context context, String boardId, RestApiEventHandler<Void> eventHandler) {
		DeleteAction action = new DeleteAction(context, boardId);
		RestApiActionTask<Void> task = getActionTask(context, eventHandler);
		task.execute(action);
		return task;
	}

	/**
	 * Maps the error type text of a 400 response to a string resource. toString lowercases the
	 * name, so "resource_count_limit_exceeded", matched ignoring case, gives
	 * RESOURCE_COUNT_LIMIT_EXCEEDED.
	 */
	public enum Error400 {
		RESOURCE_ALREADY_REGISTERED(R.string.social_api_profile_board_error_400_resource_already_registered),
		INVALID_RESOURCE_OWNER(R.string.social_api_profile_board_error_400_invalid_resource_owner),
		INVALID_RESOURCE_TYPE(R.string.social_api_profile_board_error_400_invalid_resource_type),
		RESOURCE_COUNT_LIMIT_EXCEEDED(R.string.social_api_profile_board_error_400_resource_count_limit_exceeded);

		private Error400(int resID) {
			mResId = resID;
		}
		private int mResId;

		@Override
		public String toString() {
			return name().toLowerCase(Locale.US);
		}

		/**
		 * Returns null for null or unknown text, and the caller then leaves the exception's
		 * message as it was.
		 */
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

	/**
	 * An inner, not static, class: each board uses its container's mPhotos and routes update and
	 * delete through the container, so it can only be built with a ProfileBoards instance.
	 */
	public class ProfileBoard extends BaseModel {
		private String mId;
		private String mPhotoId;
		private Date mCreatedAt;
		private Date mUpdatedAt;
		private String mDescription;

		public ProfileBoard(JSONObject json) throws JSONException {
			parseJson(json);
		}
		@Override
		protected int getDataSize() {
			return 1;
		}
		@Override
		protected Object toJson() throws JSONException {
			return null;
		}
		@Override
		protected void parseJson(JSONObject json) throws JSONException {
			if (json == null) {
				// do nothing
			} else {
				// Works on the bare board object or on a response that wraps it under
				// JSON_KEY_SINGLE.
				JSONObject item = (json.has(JSON_KEY_SINGLE) ? json.getJSONObject(JSON_KEY_SINGLE) : json);
				if (item.has(KEY_STR_ID)) {
					mId = item.getString(KEY_STR_ID);
				}
				if (item.has(KEY_STR_PHOTO)) {
					// The whole item goes to the photo store, and the id it returns is kept only
					// when non-null, so a failed add leaves any earlier photo id in place.
					String photoId = mPhotos.add(item);
					if (photoId != null) {
						mPhotoId = photoId;
					}
				}
				if (item.has(KEY_STR_CREATED_AT)) {
					String createdAtText = item.getString(KEY_STR_CREATED_AT);
					mCreatedAt = DateTimeUtils.parseIso8601(createdAtText);
				}
				if (item.has(KEY_STR_UPDATED_AT)) {
					String updatedAtText = item.getString(KEY_STR_UPDATED_AT);
					mUpdatedAt = DateTimeUtils.parseIso8601(updatedAtText);
				}
				// isNull is true both for a JSON null and for a missing key, so a board with no
				// description reads as the empty string. The next branch runs only for a present,
				// non-null value.
				if (item.isNull(KEY_STR_DESCRIPTION)) {
					mDescription = "";
				} else if (item.has(KEY_STR_DESCRIPTION)) {
					mDescription = item.getString(KEY_STR_DESCRIPTION);
				}
			}
		}
		public Date getCreatedAt() {
			return mCreatedAt;
		}
		public Date getUpdatedAt() {
			return mUpdatedAt;
		}
		public String getDescription() {
			return mDescription;
		}
		public String getId() {
			return mId;
		}
		public String getPhotoId() {
			return mPhotoId;
		}
		/**
		 * Looks up mPhotoId in the shared store that parsing filled.
		 */
		public Photos.PhotoDataModel getPhotoItem() {
			return mPhotos.getPhotoData(mPhotoId);
		}

		/**
		 * Shortcut that passes this board's id to the container's update, as delete below does for
		 * deletion.
		 */
		public RestApiActionTask<ProfileBoard> update(Context context, String description, RestApiEventHandler<ProfileBoard> eventHandler) {
			return ProfileBoards.this.update(context, getId(), description, eventHandler);
		}
		public RestApiActionTask<Void> delete(Context context, RestApiEventHandler<Void> eventHandler) {
			return ProfileBoards.this.delete(context, getId(), eventHandler);
		}
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("Board ");
			sb.append(mId);
			sb.append(" linked with photo ");
			sb.append(mPhotoId);
			return sb.toString();
		}
	}
}
