package com.sylalix.social.api;

import android.content.Context;
import android.graphics.Bitmap;

import com.sylalix.social.api.request.ApiRequest;
import com.sylalix.social.api.request.Cache;
import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.facebook.AuthProvider;
import ymst.android.sylalix.util.AppLog;

/**
 * One user as the API describes it, with the requests that follow, unfollow and hide the user and
 * fetch the user's profile icon and cover picture. Only "id" is required; absent fields stay null,
 * 0 or false.
 */
public class User extends RequestManager {

	/**
	 * The list the user was parsed into; it names the picture cache files.
	 */
	final MeRequest owner;

	private String userId;
	private String screenName;
	private String locale;
	private String displayName;
	private String biography;
	private String location;
	private String email;
	private String telephoneNumber;
	private String websiteUrl;
	private boolean addressBookSearchEnabled;
	private int followersCount;
	private int followingsCount;
	private int photosCount;
	private int favoritedPhotosCount;
	private String recommendationReason;
	private String accountDisplayName;
	private RelationshipState relationshipStatus = RelationshipState.NONE;
	private String profileIconUpdatedAt;
	private String coverPictureUpdatedAt;
	private Accounts accounts;
	private ProfileBoardManager profileBoardContainers;

	public User(MeRequest owner, JSONObject json) throws JSONException {
		this.owner = owner;
		parseJson(json);
	}

	protected void parseJson(JSONObject json) throws JSONException {
		userId = json.getString("id");
		screenName = string(json, "screen_name");
		locale = string(json, "locale");
		displayName = string(json, "display_name");
		biography = string(json, "biography");
		location = string(json, "location");
		email = string(json, "email");
		telephoneNumber = string(json, "telephone_number");
		websiteUrl = string(json, "website_url");
		addressBookSearchEnabled = json.optBoolean("address_book_search_enabled");
		followersCount = json.optInt("followers_count");
		followingsCount = json.optInt("followings_count");
		photosCount = json.optInt("photos_count");
		favoritedPhotosCount = json.optInt("favorited_photos_count");
		recommendationReason = string(json, "recommendation_reason");
		accountDisplayName = string(json, "account_display_name");
		profileIconUpdatedAt = string(json, "profile_icon_updated_at");
		coverPictureUpdatedAt = string(json, "cover_picture_updated_at");
		String status = string(json, "relationship_status");
		if (status != null) {
			for (RelationshipState state : RelationshipState.values()) {
				if (state.toString().equals(status)) {
					relationshipStatus = state;
				}
			}
		}
		accounts = new Accounts(userId);
		if (json.has("accounts")) {
			accounts.parseAccounts(json);
		}
		profileBoardContainers = new ProfileBoardManager();
		profileBoardContainers.parseJson(json);
	}

	/**
	 * Null when the key is absent or JSON null, instead of optString's empty string.
	 */
	private static String string(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optString(key);
	}

	public String getUserId() {
		return userId;
	}

	public String getScreenName() {
		return screenName;
	}

	public String getLocale() {
		return locale;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getBiography() {
		return biography;
	}

	public String getLocation() {
		return location;
	}

	public String getEmail() {
		return email;
	}

	public String getTelephoneNumber() {
		return telephoneNumber;
	}

	public String getWebsiteUrl() {
		return websiteUrl;
	}

	public boolean isAddressBookSearchEnabled() {
		return addressBookSearchEnabled;
	}

	public int getFollowersCount() {
		return followersCount;
	}

	public void setFollowersCount(int followersCount) {
		this.followersCount = followersCount;
	}

	public int getFollowingsCount() {
		return followingsCount;
	}

	public int getPhotosCount() {
		return photosCount;
	}

	public int getFavoritedPhotosCount() {
		return favoritedPhotosCount;
	}

	public String getRecommendationReason() {
		return recommendationReason;
	}

	public String getAccountDisplayName() {
		return accountDisplayName;
	}

	public RelationshipState getRelationshipStatus() {
		return relationshipStatus;
	}

	public void setRelationshipStatus(RelationshipState relationshipStatus) {
		this.relationshipStatus = relationshipStatus;
	}

	public boolean hasProfileIconUpdatedAt() {
		return profileIconUpdatedAt != null;
	}

	public boolean hasCoverPictureUpdatedAt() {
		return coverPictureUpdatedAt != null;
	}

	/**
	 * The user's linked accounts; empty when the answer listed none.
	 */
	public Accounts getAccounts() {
		return accounts;
	}

	public ProfileBoardManager getProfileBoardContainers() {
		return profileBoardContainers;
	}

	/**
	 * The cache file of the profile icon in that size; it may not exist yet.
	 */
	public File getPictureFile(PhotoSize size) {
		return owner.getProfileIconFile(userId, size, profileIconUpdatedAt);
	}

	public File getCoverPictureFile(CoverPictureSize size) {
		return owner.getCoverPictureFile(userId, size, coverPictureUpdatedAt);
	}

	/**
	 * Deletes the cached profile icon, for example one that failed to decode.
	 */
	public void clearPictureCache(PhotoSize size) {
		deleteFile(getPictureFile(size));
	}

	public void clearCoverPictureCache(CoverPictureSize size) {
		deleteFile(getCoverPictureFile(size));
	}

	private static void deleteFile(File file) {
		if (file != null && file.exists()) {
			Cache.remove(file.getName());
			if (!file.delete()) {
				AppLog.logWarning("could not delete " + file);
			}
		}
	}

	/**
	 * Downloads the profile icon into its cache file; the callback gets the file.
	 */
	public ApiRequest<File> downloadProfileIcon(Context context, PhotoSize size, ResponseCallback<File> callback) {
		return start(context, callback, new UserAssetFileRequest(owner, context, userId, size, profileIconUpdatedAt));
	}

	public ApiRequest<Bitmap> loadPictureBitmap(Context context, PhotoSize size, ResponseCallback<Bitmap> callback) {
		return start(context, callback, new UserAssetBitmapRequest(owner, context, userId, size, profileIconUpdatedAt));
	}

	public ApiRequest<File> downloadCoverPicture(Context context, CoverPictureSize size, ResponseCallback<File> callback) {
		return start(context, callback, new UserAssetFileRequest(owner, context, userId, size, coverPictureUpdatedAt));
	}

	public ApiRequest<Bitmap> loadCoverPicture(Context context, CoverPictureSize size, ResponseCallback<Bitmap> callback) {
		return start(context, callback, new UserAssetBitmapRequest(owner, context, userId, size, coverPictureUpdatedAt));
	}

	public ApiRequest<Relationships> follow(Context context, ResponseCallback<Relationships> callback) {
		return followWith(context, null, callback);
	}

	/**
	 * Follows the user; a Facebook login also shares the follow there.
	 */
	public ApiRequest<Relationships> followWith(Context context, AuthProvider account, ResponseCallback<Relationships> callback) {
		Relationships relationships = new Relationships();
		relationships.putAction(userId, RelationshipAction.FOLLOW);
		return relationships.loadRelationships(context, account, keepStatus(callback));
	}

	public ApiRequest<Relationships> unfollow(Context context, ResponseCallback<Relationships> callback) {
		return unfollowWith(context, null, callback);
	}

	public ApiRequest<Relationships> unfollowWith(Context context, AuthProvider account, ResponseCallback<Relationships> callback) {
		Relationships relationships = new Relationships();
		relationships.putAction(userId, RelationshipAction.UNFOLLOW);
		return relationships.loadRelationships(context, account, keepStatus(callback));
	}

	/**
	 * Wraps a follow or unfollow callback: on success this user first takes the status the server
	 * answered, so lists that redraw from their users show the change; every event is then passed on.
	 */
	private ResponseCallback<Relationships> keepStatus(final ResponseCallback<Relationships> callback) {
		return new ResponseCallback<Relationships>() {
			public void onPrepare() {
				if (callback != null) callback.onPrepare();
			}

			public void onSuccess(Relationships result) {
				for (int i = 0; result != null && i < result.getRelationships().size(); i++) {
					if (userId.equals(result.getRelationships().get(i).getUserId())) relationshipStatus = result.getRelationships().get(i).getStatus();
				}
				if (callback != null) callback.onSuccess(result);
			}

			public void onFailure(ApiException exception) {
				if (callback != null) callback.onFailure(exception);
			}

			public void onCancelled() {
				if (callback != null) callback.onCancelled();
			}
		};
	}

	/**
	 * Takes the user out of my recommended (featured) users.
	 */
	public ApiRequest<Void> deleteUser(Context context, ResponseCallback<Void> callback) {
		return start(context, callback, new ExcludeFeaturedUserRequest(owner, context, userId));
	}

	@Override
	public String toString() {
		return "user id " + userId + " (" + screenName + ")";
	}
}
