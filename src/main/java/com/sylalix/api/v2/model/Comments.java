/*
 * Holds the comments of one photo and drives the REST calls that list, create and reply to them
 * under /v2/photos/{photoId}/comments. Public methods such as list and create build a private
 * action, hand it to a task from getActionTask and execute it. The action's handleResponse then
 * parses the server JSON into Comment objects and appends them to this same instance, which it
 * also returns. The comment list is only ever appended to, so callers that want a fresh page must
 * call clearComments first.
 */
package com.sylalix.api.v2.model;

import android.content.Context;

import com.sylalix.api.v2.model.exception.RestApiException;
import com.sylalix.api.v2.model.task.RestApiActionInterface;
import com.sylalix.api.v2.model.task.RestApiActionTask;
import com.sylalix.api.v2.model.task.RestApiBaseAction;
import com.sylalix.api.v2.model.task.RestApiEventHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.util.DateTimeUtils;
import ymst.android.sylalix.util.Log;

public class Comments extends BaseModel {
	
	public static final String SINGULAR_FORM = "comment";
	public static final String PLURAL_FORM = "comments";
	
	public static final String API_PREFIX = "/v2/photos/";
	
	public static final int MAX_TEXT_LENGTH = 1000;
	
	public static final String ID = "id";
	public static final String TEXT = "text";
	public static final String IN_REPLY_TO_COMMENT_ID = "in_reply_to_comment_id";
	public static final String IN_REPLY_TO_USER_ID = "in_reply_to_user_id";
	public static final String IN_REPLY_TO_SCREEN_NAME = "in_reply_to_screen_name";
	public static final String CREATED_AT = "created_at";
	
	public static final String KEY_REQUEST_SORT_BY		= "sort_by";
	public static final String VALUE_SORT_BY_CREATED_AT	= "created_at";
	public static final String KEY_REQUEST_SORT_ORDER	= "sort_order";
	
	public static final String KEY_REQUEST_IN_REPLY_TO	= "in_reply_to_comment_id";
	
	/**
	 * Builds the endpoint path, for example photoId "42" gives "/v2/photos/42/comments"; both
	 * actions share it.
	 */
	private static String getApi(final String photoId) {
		final StringBuilder builder = new StringBuilder();
		builder.append(API_PREFIX).append(photoId).append("/").append(PLURAL_FORM);
		return builder.toString();
	}
	private String mPhotoId;
	/**
	 * Only ever grows through parsing and addComments; it is emptied only by clearComments.
	 */
	private ArrayList<Comment> mComments = new ArrayList<Comment>();
	
	public Comments(String photoId){
		super();
		mPhotoId = photoId;
	}
	
	/**
	 * -1 means the server has not reported a total yet, so getTotalCount falls back to the number
	 * of comments loaded so far.
	 */
	private long mTotalCount = -1;
	public long getTotalCount() {
		return (mTotalCount < 0) ? getDataSize() : mTotalCount;
	}
	public boolean isSupportTotalCount(){
		return (mTotalCount >= 0);
	}
	protected void setTotalCount(long totalCount){
		mTotalCount = totalCount;
	}
	
	/**
	 * The comment text goes through Comment.setText inside the action's constructor, so text
	 * longer than MAX_TEXT_LENGTH throws IllegalArgumentException before any task is obtained.
	 */
	public RestApiActionTask<Comments> create(Context context, RestApiEventHandler<Comments> eventHandler,
			String comment) {
		final CreateAction action = new CreateAction(context, this, this.getPhotoId(), comment);
		final RestApiActionTask<Comments> task = getActionTask(context, eventHandler);
		task.execute(action);
		return task;
	}
	
	/**
	 * The parent comment id is not put in the URL; CreateAction.getRequestJson merges this map
	 * into the request body next to the text.
	 */
	public RestApiActionTask<Comments> reply(Context context, String inReplyTo,
			RestApiEventHandler<Comments> eventHandler, String comment) {
		if (inReplyTo == null || inReplyTo.length() < 1) {
			throw new IllegalArgumentException("inReplytTo is null");
		}
		final HashMap<String, String> queryMap = new HashMap<String, String>(1);
		queryMap.put(KEY_REQUEST_IN_REPLY_TO, inReplyTo);
		final CreateAction action = new CreateAction(context, this, this.getPhotoId(), comment, queryMap);
		
		final RestApiActionTask<Comments> task = getActionTask(context, eventHandler);
		task.execute(action);
		return task;
	}
	
	/**
	 * With no date given, ListAction.getApiParameter returns null, so this request carries no
	 * paging or sorting parameters.
	 */
	public RestApiActionTask<Comments> list(Context context, RestApiEventHandler<Comments> eventHandler) {
		final ListAction action = new ListAction(context, this, getPhotoId());
		final RestApiActionTask<Comments> task = getActionTask(context, eventHandler);
		task.execute(action);
		return task;
	}
	
	/**
	 * The ListAction constructor rejects a negative offset, a count of zero or less, and a null
	 * date before the task is created. The request asks for comments created before dateBefore,
	 * newest first.
	 */
	public RestApiActionTask<Comments> list(Context context, int offset, int count, Date dateBefore,
			RestApiEventHandler<Comments> eventHandler) {
		final ListAction action = new ListAction(context, this, getPhotoId(), offset, count, dateBefore);
		final RestApiActionTask<Comments> task = getActionTask(context, eventHandler);
		task.execute(action);
		return task;
	}
	
	/**
	 * Overwrites this instance's total with the other's getTotalCount, which is that instance's
	 * own size if it never got a server total, then appends its comments.
	 */
	public void addComments(Comments commentData){
		if (commentData != null){
			setTotalCount(commentData.getTotalCount());
			addComments(commentData.getComments());
		}
	}
	
	protected void addComments(List<Comment> comments) {
		if (comments != null){
			mComments.addAll(comments);
		}
	}
	
	public void clearComments(){
		this.mComments.clear();
	}
	
	/**
	 * Returns the live backing list, so changes made by the caller show up in this model.
	 */
	public List<Comment> getComments(){
		return mComments;
	}
	
	public int getCount() {
		return mComments.size();
	}
	
	@Override
	protected int getDataSize() {
		return mComments.size();
	}
	
	@Override
	protected Object toJson() throws JSONException {
		JSONObject jsonObject = null;
		if (mComments.size() > 0){
			JSONArray array = new JSONArray();
			for (Comment comment: mComments){
				array.put(comment.toJson());
			}
			jsonObject = new JSONObject().put(PLURAL_FORM, array);
		}
		return jsonObject;
	}
	
	@Override
	protected void parseJson(JSONObject json) throws JSONException {
		if (json == null){
			throw new NullPointerException("Json is null");
		}
		if (json.has(PLURAL_FORM)){
			JSONArray array;
			array = json.getJSONArray(PLURAL_FORM);
			parseJsonWithJsonArray(array);
		}
		else if (json.has(SINGULAR_FORM)){
			Comment comment = new Comment();
			comment.parseJson(json.getJSONObject(SINGULAR_FORM));
			mComments.add(comment);
		}
		else {
			throw new JSONException("Invalid json data.");
		}
	}
	
	/**
	 * If one element fails to parse, the JSONException stops the loop, but the elements already
	 * parsed stay in mComments.
	 */
	private void parseJsonWithJsonArray(JSONArray array) throws JSONException {
		if (array == null){
			throw new JSONException("Invalid json data.");
		}
		for (int index=0; index < array.length(); index++){
			Comment comment = new Comment();
			JSONObject jsonObj = array.getJSONObject(index);
			comment.parseJson(jsonObj);
			mComments.add(comment);
		}
	}
	
	@Override
	public String toString() {
		String text = "";
		for (Comment comment: mComments){
			text += comment.toString() + "\n";
		}
		return text;
	}

	public String getPhotoId() {
		return mPhotoId;
	}
	
	private static class ListAction extends RestApiBaseAction<Comments> {
		private String mPhotoId;
		private Comments mComments;
		private int mOffset, mCount;
		private Date mDateBefore;
		
		private ListAction(Context context, Comments comments, String photoId){
			super(context);
			mComments = comments;
			mPhotoId = photoId;
		}
		
		private ListAction(Context context, Comments comments, String photoId, int offset, int count, Date date) {
			this(context, comments, photoId);
			if (offset < 0) {
				throw new IllegalArgumentException("Illegal offset number " + offset);
			}
			if (count <= 0) {
				throw new IllegalArgumentException("Illegal count number " + count);
			}
			if (date == null){
				throw new NullPointerException("date object is null");
			}
			mOffset = offset;
			mCount = count;
			mDateBefore = date;
		}
		
		@Override
		public RestApiActionInterface.ActionType getActionType() {
			return RestApiActionInterface.ActionType.GET;
		}
		@Override
		public String getApi() {
			return Comments.getApi(mPhotoId);
		}
		@Override
		public Map<String, String> getApiParameter() {
			Map<String, String> param = null;
			if (mDateBefore != null){
				param = new HashMap<String, String>(3);
				param.put("offset", Integer.toString(mOffset));
				param.put("count", Integer.toString(mCount));
				param.put("created_at_lt", DateTimeUtils.formatIso8601(mDateBefore));
				param.put(KEY_REQUEST_SORT_BY,	 VALUE_SORT_BY_CREATED_AT);
				param.put(KEY_REQUEST_SORT_ORDER, SortOrder.DESC.toString());
			}
			return param;
		}
		@Override
		public boolean isSuccessStatusCode(int statusCode) {
			boolean isSuccessStatusCode = false;
			switch (statusCode){
			case 200:
				if (getPaginationResultSetTotal() >= 0){
					mComments.setTotalCount(getPaginationResultSetTotal());
				}
				isSuccessStatusCode = true;
				break;
			default:
				break;
			}
			return isSuccessStatusCode;
		}
		@Override
		public Comments handleResponse(int statusCode, JSONObject json) throws JSONException, RestApiException {
			switch (statusCode){
			case 200:
				Comments temporaryContainer = new Comments(mComments.getPhotoId());
				temporaryContainer.parseJson(json);
				if (temporaryContainer.getDataSize() > 0){
					mComments.addComments(temporaryContainer.getComments());
				}
				break;
			default:
				break;
			}
			return mComments;
		}
	}
	
	private static class CreateAction extends RestApiBaseAction<Comments> {
		
		private String mPhotoId;
		private Comments mComments;
		private Comment mComment;
		private Map<String, String> mAdditionalQuery;
		
		public CreateAction(Context context, Comments comments, String photoId, String comment) {
			super(context);
			mComments = comments;
			mPhotoId = photoId;
			mComment = new Comment();
			mComment.setText(comment);
		}
		
		public CreateAction(Context context, Comments comments, String photoId, String comment, Map<String, String> query) {
			this(context, comments, photoId, comment);
			mAdditionalQuery = query;
		}

		@Override
		public String getApi() {
			return Comments.getApi(mPhotoId);
		}
		@Override
		public JSONObject getRequestJson() {
			JSONObject json = null;
			try {
				json = mComment.toSimpleJson();
				if (mAdditionalQuery != null){
					Iterator<String> keys = mAdditionalQuery.keySet().iterator();
					while (keys.hasNext()) {
						String key = keys.next();
						json.put(key, mAdditionalQuery.get(key));
					}
				}
			} catch (JSONException e) {
				Log.e(e);
				json = null;
			}
			return json;
		}

		@Override
		public boolean isSuccessStatusCode(int statusCode) {
			boolean isSuccessStatusCode = false;
			switch (statusCode) {
			case 201:
				isSuccessStatusCode = true;
				break;
			default:
				break;
			}
			return isSuccessStatusCode;
		}

		@Override
		public Comments handleResponse(int statusCode, JSONObject json) throws JSONException, RestApiException {
			switch (statusCode) {
			case 201:
				mComments.parseJson(json);
				break;
			default:
				break;
			}
			return mComments;
		}
	}
	
	public static class Comment extends BaseModel {
		
		private String mId;
		private String mText;
		private Date mCreatedAt;
		private String mInReplyToCommentId;
		private Users mUsers;
		private String mInReplyToUserId;
		private String mInReplyToScreenName;
		
		@Override
		protected int getDataSize() {
			// A single Comment always counts as one item of data.
			return 1;
		}
		@Override
		protected Object toJson() throws JSONException {
			JSONObject obj = new JSONObject();
			obj.put(SINGULAR_FORM, toSimpleJson());
			return obj;
		}
		
		/**
		 * アクションに含める用のJSONを生成する.
		 * アクションリクエストには個々の項目がルートに配置されたJSONとする.
		 */
		protected JSONObject toSimpleJson() throws JSONException {
			// Omits null fields. created_at is written as epoch milliseconds, while parseJson
			// reads it as an ISO 8601 string.
			JSONObject obj =  new JSONObject();
			if (mId != null){
				obj.put(ID, mId);
			}
			if (mText != null){
				obj.put(TEXT, mText);
			}
			if (mCreatedAt!= null){
				obj.put(CREATED_AT, mCreatedAt.getTime());
			}
			return obj;
		}
		
		@Override
		protected void parseJson(JSONObject json) throws JSONException {
			if (json == null){
				throw new NullPointerException("json is null");
			}
			if (json.has(SINGULAR_FORM)){
				json = json.getJSONObject(SINGULAR_FORM);
			}
			boolean hasInvalidData = false;
			try {
				if (json.has(ID)){
					setId(json.getString(ID));
				}
				else {
					Log.e("key " + ID + " not found");
					hasInvalidData = true;
				}
				if (json.has(TEXT)){
					if (!json.isNull(TEXT)){
						setText(json.getString(TEXT));
					}
				}
				else {
					Log.e("key " + TEXT + " not found");
					hasInvalidData = true;
				}
				if (json.has(IN_REPLY_TO_COMMENT_ID) && !json.isNull(IN_REPLY_TO_COMMENT_ID)){
					mInReplyToCommentId = json.getString(IN_REPLY_TO_COMMENT_ID);
				}
				if (json.has(IN_REPLY_TO_USER_ID) && !json.isNull(IN_REPLY_TO_USER_ID)){
					mInReplyToUserId = json.getString(IN_REPLY_TO_USER_ID);
				}
				if (json.has(IN_REPLY_TO_SCREEN_NAME) && !json.isNull(IN_REPLY_TO_SCREEN_NAME)){
					mInReplyToScreenName = json.getString(IN_REPLY_TO_SCREEN_NAME);
				}
				if (json.has(CREATED_AT)){
					setCreatedAt(DateTimeUtils.parseIso8601(json.getString(CREATED_AT)));
				}
				else {
					Log.e("key " + CREATED_AT + " not found");
				}
				if (json.has("user")){
					setUsers(new Users(json.getJSONObject("user"), true));
				}
				else {
					Log.e("key user not found");
					hasInvalidData = true;
				}
			} catch (IllegalArgumentException e) {
				// setText throws this when the text is longer than MAX_TEXT_LENGTH; it is turned
				// into the invalid-data JSONException.
				Log.e(e);
				hasInvalidData = true;
			}
			if (hasInvalidData){
				throw new JSONException("Invalid json data.");
			}
		}
		@Override
		public String toString() {
			return SINGULAR_FORM + ": <" + "id: " + mId + ", text: " + mText + ">";
		}
		
		public String getId() {
			return mId;
		}
		private void setId(String id) {
			this.mId = id;
		}
		public String getInReplyToCommentId() {
			return mInReplyToCommentId;
		}
		
		public String getInReplyToUserId() {
			return mInReplyToUserId;
		}
		public String getInReplyToScreenName() {
			return mInReplyToScreenName;
		}
		public String getText() {
			return mText;
		}
		public void setText(String text) {
			if (text != null && text.length() > MAX_TEXT_LENGTH){
				throw new IllegalArgumentException("too long string");
			}
			this.mText = text;
		}
		public Date getCreatedAt() {
			return mCreatedAt;
		}
		private void setCreatedAt(Date createdAt) {
			this.mCreatedAt = createdAt;
		}
		public Users getUsers() {
			return mUsers;
		}
		private void setUsers(Users user) {
			this.mUsers = user;
		}
		public Users.UserDataModel getUser(){
			// Returns the first user of the embedded Users, or null when there is none.
			if (mUsers == null || mUsers.getDataSize() < 1) return null;
			return (Users.UserDataModel) mUsers.getUsers().get(0);
		}
		
		/**
		 * Replies to this comment through a new Comments container for photoId. A comment with no
		 * id makes Comments.reply throw IllegalArgumentException.
		 */
		public RestApiActionTask<Comments> reply(Context context, String photoId, RestApiEventHandler<Comments> handler, String comment){
			Comments comments = new Comments(photoId);
			return comments.reply(context, mId, handler, comment);
		}
	}
	
	/**
	 * SylaLixAPIのsort_orderの選択値.
	 */
	public enum SortOrder {
		ASC, DESC;
		@Override
		public String toString(){
			// Uses Locale.US so the value sent as sort_order, for example "desc", does not change
			// with the device locale.
			return this.name().toLowerCase(Locale.US);
		}
	}
}
