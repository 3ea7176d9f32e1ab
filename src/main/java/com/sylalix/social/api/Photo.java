/*
 * Models one photo post parsed from API JSON and routes user actions on it through the owning
 * PhotoCollection. The constructor parses the JSON, recursing into a nested source_photo for
 * reposts, then precomputes an image file for each ImageSize2 through the store. When the post
 * type is REPOST and a source photo exists, getOriginal, getOwner and getPublicUrl resolve to the
 * source. Every action and file method sends the original's id, so a repost acts on its source.
 * Request classes in the package later adjust favorite state and source links through setters.
 */
package com.sylalix.social.api;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.api.request.ApiRequest;
import com.sylalix.social.api.request.ApiTask;
import com.sylalix.social.api.request.ResponseCallback;
import ymst.android.sylalix.facebook.AuthProvider;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.DateTimeUtils;

public class Photo extends RequestManager {
	
	/**
	 * The owning store: it builds and deletes image files and issues every action request, and it
	 * is handed on to the nested source Photo.
	 */
	final PhotoCollection photoStore;
	
	private String id;
	private String description;
	private String profileBoardContainerId;
	private Date createdAt;
	private Date takenAt;
	/**
	 * Set from a nested source_photo object and only consulted when postType is REPOST;
	 * RepostRequest may swap it so that reposts with the same source share one instance.
	 */
	private Photo sourcePhoto;
	private PostType postType;
	private AdInfo adCampaign;
	
	private ShareDestinations destinations;

	private int viewCount;
	private int commentCount;
	private int favoriteCount;
	private int repostCount;
	private double aspectRatio;
	private String publicUrl;
	
	private boolean favorited;
	private boolean reposted;
	private boolean protectedFlag;
	private boolean commentsTruncated;
	private boolean tagsTruncated;
	private boolean favoritedUsersTruncated;
	private boolean repostUsersTruncated;

	/**
	 * Kept index-aligned with tagNamesLower: addTagName appends to both lists or to neither.
	 */
	private List<String> tagNames = new ArrayList<String>();
	private List<String> tagNamesLower = new ArrayList<String>();
	
	/**
	 * The post's author list; for a repost it holds the reposting user, while the source photo's
	 * own list holds the original owner.
	 */
	private MeRequest user;
	/**
	 * Per-size file cache, filled for every ImageSize2 value in the constructor.
	 */
	private Map<ImageSize2, File> imageFiles = new HashMap<ImageSize2, File>();
	private MeRequest favoritedUsers;
	private MeRequest repostUsers;
	private CommentList comments;
	private String linkUrl;
	private String linkText;
	private String licenseType;
	private String licenseName;
	private String licenseUrl;
	
	/**
	 * parseJson must run before the loop because getOriginal reads the parsed type and source
	 * photo. File paths then use the original's id and user id, so a repost maps to its source's
	 * files; the context passed is null.
	 */
	public Photo(PhotoCollection photoStore, JSONObject jPhoto) throws JSONException {
		this.photoStore = photoStore;
		parseJson(jPhoto);
		for (ImageSize2 size : ImageSize2.values()) {
			imageFiles.put(size, photoStore.buildPhotoFile(null, getOriginal().getId(), getOriginal().getUserId(), size));
		}
	}
	
	/**
	 * Returns an id only when the user list has exactly one entry; missing user data, zero entries
	 * or several entries log a warning and yield null.
	 */
	final String getUserId() {
		final String userId;
		if (user == null) {
			AppLog.logWarning("No user info");
			userId = null;
		} else if (user.getUserCount() == 1) {
			String tmp = null;
			List<User> userInfo = user.getUsers();
			tmp = userInfo.get(0).getUserId();
			userId = tmp;
		} else {
			AppLog.logWarning(user.getUserCount() + " user info entry");
			userId = null;
		}
		return userId;
	}

	private void setAspectRatio(double aspectRatio) {
		// optDouble yields NaN for a missing or non-numeric aspect_ratio, which is stored as 0 so
		// callers never see NaN.
		if (Double.isNaN(aspectRatio)) {
			this.aspectRatio = 0;
		} else {
			this.aspectRatio = aspectRatio;
		}
	}

	private void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}

	private void setUser(MeRequest user) {
		this.user = user;
	}

	private void setId(String id) {
		this.id = id;
	}

	private void setTakenAt(Date takenAt) {
		this.takenAt = takenAt;
	}

	void setFavorited(boolean favorited) {
		this.favorited = favorited;
	}

	private void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	private void setFavoritedUsers(MeRequest favoritedUsers) {
		this.favoritedUsers = favoritedUsers;
	}

	private void setDescription(String description) {
		this.description = description;
	}

	private void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	private void setProtected(boolean protectedFlag) {
		this.protectedFlag = protectedFlag;
	}

	void setFavoriteCount(int favoriteCount) {
		this.favoriteCount = favoriteCount;
	}

	private void setRepostUsers(MeRequest repostUsers) {
		this.repostUsers = repostUsers;
	}

	private void setProfileBoardContainerId(String profileBoardContainerId) {
		this.profileBoardContainerId = profileBoardContainerId;
	}

	private void setCommentsTruncated(boolean commentsTruncated) {
		this.commentsTruncated = commentsTruncated;
	}

	private void setRepostCount(int repostCount) {
		this.repostCount = repostCount;
	}

	private void setPublicUrl(String publicUrl) {
		this.publicUrl = publicUrl;
	}

	private void setTagsTruncated(boolean tagsTruncated) {
		this.tagsTruncated = tagsTruncated;
	}

	/**
	 * Null and empty tags are skipped. The lowercase copy uses Locale.US so casing doesn't vary
	 * with the device locale, for example the Turkish dotted i.
	 */
	private void addTagName(String tagName) {
		if (tagName != null && tagName.length() > 0) {
			tagNames.add(tagName);
			tagNamesLower.add(tagName.toLowerCase(Locale.US));
		}
	}

	private void setFavoritedUsersTruncated(boolean favoritedUsersTruncated) {
		this.favoritedUsersTruncated = favoritedUsersTruncated;
	}

	/**
	 * PostType.parse turns null, empty or unknown strings into NORMAL, so postType is non-null
	 * once a photo object has been parsed.
	 */
	private void setPostType(String postType) {
		this.postType = PostType.parse(postType);
	}

	private void setReposted(boolean reposted) {
		this.reposted = reposted;
	}

	private void setRepostUsersTruncated(boolean repostUsersTruncated) {
		this.repostUsersTruncated = repostUsersTruncated;
	}
	
	public String getLicenseName() {
		return licenseName;
	}
	
	public String getLicenseUrl() {
		return licenseUrl;
	}

	/**
	 * Uses the original's id and user id, so downloading a repost fetches the source image.
	 */
	public ApiTask<File> downloadImage(Activity context, ImageSize2 size, ResponseCallback<File> callback) {
		return photoStore.downloadPhoto(context, getOriginal().getId(), getOriginal().getUserId(), size, callback);
	}

	/**
	 * Like the other action methods, this sends the original id, so a repost acts on its source
	 * photo.
	 */
	public ApiRequest<Void> favorite(Context context, ResponseCallback<Void> callback) {
		return photoStore.deleteUserPhoto(context, getOriginalId(), callback);
	}

	/**
	 * The parameter photoStore shadows the field: this.photoStore issues the request and the
	 * parameter is passed on as the collection to fill.
	 */
	public ApiRequest<PhotoCollection> fetchPhoto(Context context, PhotoCollection photoStore, ResponseCallback<PhotoCollection> callback) {
		return this.photoStore.fetchRelated(context, getOriginalId(), photoStore, callback);
	}

	public ApiRequest<Void> share(Context context, AuthProvider account, ResponseCallback<Void> callback) {
		return photoStore.updatePhoto(context, getOriginalId(), account, callback);
	}

	/**
	 * Same shadowing as fetchPhoto: the field issues the call and the parameter is forwarded.
	 */
	public ApiRequest<PhotoCollection> shareAndFetch(Context context, AuthProvider account, PhotoCollection photoStore, ResponseCallback<PhotoCollection> callback) {
		return this.photoStore.uploadPhoto(context, getOriginalId(), account, photoStore, callback);
	}
	public MeRequest getUser() {
		return user;
	}
	
	/**
	 * Returns the cached file for size; on a miss it builds one with the given context and caches
	 * it for later calls.
	 */
	public File getImageFile(Context context, ImageSize2 size) {
		if (imageFiles.containsKey(size)) {
			return imageFiles.get(size);
		} else {
			File retval = photoStore.buildPhotoFile(context, getOriginal().getId(), getOriginal().getUserId(), size);
			imageFiles.put(size, retval);
			return retval;
		}
	}
	
	public void setAdCampaign(AdInfo adCampaign) {
		this.adCampaign = adCampaign;
	}

	public void setSourcePhoto(Photo sourcePhoto) {
		this.sourcePhoto = sourcePhoto;
	}

	protected void parseJson(JSONObject data) throws JSONException {
		// Null data leaves every field at its default.
		if (data == null) return;
		
		JSONObject photoData;
		// Accepts both a wrapper object holding a photo key and a bare photo object.
		if (data.has("photo")) {
			photoData = data.getJSONObject("photo");
		} else {
			photoData = data;
		}
		
		// A missing or JSON-null type becomes NORMAL through PostType.parse.
		if (photoData.has("type") && !photoData.isNull("type")) {
			setPostType(photoData.optString("type", ""));
		} else {
			setPostType(null);
		}
		
		if (photoData.has("ad_campaign") && !photoData.isNull("ad_campaign")) {
			JSONObject jAd = photoData.optJSONObject("ad_campaign");
			this.setAdCampaign(new AdInfo(jAd));
		} else {
			this.setAdCampaign((AdInfo)null);
		}
		
		// The source is parsed as a full Photo with the same store, recursively including its own
		// source_photo if present.
		if (photoData.has("source_photo") && !photoData.isNull("source_photo")) {
			JSONObject jSourcePhoto = photoData.getJSONObject("source_photo");
			this.setSourcePhoto(new Photo(photoStore, jSourcePhoto));
		} else {
			this.setSourcePhoto(null);
		}
		
		// getString throws JSONException when id is missing, which aborts construction.
		setId(photoData.getString("id"));
		// isNull is true for both a missing key and an explicit JSON null, so both give a null
		// description; any other value goes through optString.
		if (photoData.isNull("description")) {
			setDescription(null);
		} else {
			setDescription(photoData.optString("description", ""));
		}
		if (photoData.isNull("profile_board_container_id")) {
			setProfileBoardContainerId(null);
		} else {
			setProfileBoardContainerId(photoData.optString("profile_board_container_id", ""));
		}
		// Missing counts and flags default to 0 and false. These counts must be set before the
		// checks below that read getFavoriteCount, getRepostCount and getCommentCount.
		setCommentCount(photoData.optInt("comment_count"));
		setFavoriteCount(photoData.optInt("favorite_count"));
		setRepostCount(photoData.optInt("repost_count"));
		setAspectRatio(photoData.optDouble("aspect_ratio"));
		setFavorited(photoData.optBoolean("favorited"));
		setProtected(photoData.optBoolean("protected"));
		setReposted(photoData.optBoolean("reposted"));
		setViewCount(photoData.optInt("view_count"));
		setPublicUrl(photoData.optString("public_url"));
		setPublicUrl(photoData.optString("public_url"));
		setCommentsTruncated(photoData.optBoolean("comments_truncated"));
		setTagsTruncated(photoData.optBoolean("tags_truncated"));
		setFavoritedUsersTruncated(photoData.optBoolean("favorited_users_truncated"));
		setRepostUsersTruncated(photoData.optBoolean("repost_users_truncated"));
		// getJSONArray throws if tag_names is present but not an array; optString converts each
		// entry to a string.
		if (!photoData.isNull("tag_names")) {
			JSONArray tagNames = photoData.getJSONArray("tag_names");
			for (int i = 0; i < tagNames.length(); i++) {
				addTagName(tagNames.optString(i));
			}
		}
		if (!photoData.isNull("taken_at")) {
			setTakenAt(DateTimeUtils.parseIso8601(photoData.optString("taken_at")));
		}
		if (!photoData.isNull("created_at")) {
			setCreatedAt(DateTimeUtils.parseIso8601(photoData.optString("created_at")));
		}
		// Without a user key, user stays null and getUserId returns null.
		if (photoData.has("user")) {
			MeRequest user = new MeRequest();
			user.parse("user", photoData);
			setUser(user);
		} else {
			AppLog.logWarning("No user info!!! " + photoData.toString(2));
		}
		if (photoData.has("destinations")) {
			destinations = new ShareDestinations(photoData);
		}
		// The user lists are parsed only when the matching count is positive, so their getters
		// return null for a count of 0 even when the list is present.
		if (getFavoriteCount() > 0 && photoData.has("favorited_users")) {
			MeRequest favoritedUsers = new MeRequest();
			favoritedUsers.parse("favorited_users", photoData);
			setFavoritedUsers(favoritedUsers);
		}
		if (getRepostCount() > 0 && photoData.has("repost_users")) {
			MeRequest repostUsers = new MeRequest();
			repostUsers.parse("repost_users", photoData);
			setRepostUsers(repostUsers);
		}
		// Comments are parsed from the outer data object only when commentCount is positive;
		// otherwise getComments returns null.
		if (getCommentCount() > 0) {
			comments = new CommentList(this.getId());
			comments.parseComments(data);
		}
		// Link and license fields are set only when present and non-null; otherwise they stay
		// null.
		if (!photoData.isNull("link_url")) {
			this.linkUrl = photoData.optString("link_url");
		}
		if (!photoData.isNull("link_text")) {
			this.linkText = photoData.optString("link_text");
		}
		if (!photoData.isNull("license_type")) {
			this.licenseType = photoData.optString("license_type");
		}
		if (!photoData.isNull("license_name")) {
			this.licenseName = photoData.optString("license_name");
		}
		if (!photoData.isNull("license_url")) {
			this.licenseUrl = photoData.optString("license_url");
		}
	}

	/**
	 * For a repost with a source, returns the first user listed on the source photo. If that list
	 * is empty, or the post isn't a repost, it returns the first user of this post, or null when
	 * there is none.
	 */
	public User getOwner() {
		Photo sourcePhoto = getSourcePhoto();
		// 自分自身が Repost である場合は、source があるか定かではないことに注意
		if (getPostType() == PostType.REPOST
				&& sourcePhoto != null) {
			List<User> owners = sourcePhoto.getUser().getUsers();
			if (owners != null && owners.size() > 0) {
				return owners.get(0);
			}
		}
		List<User> owners = user.getUsers();
		if (owners != null && owners.size() > 0) {
			return owners.get(0);
		}
		return null;
	}
	
	/**
	 * Passes the original's id and user id, the same keys getImageFile uses to build the path.
	 */
	public boolean deleteImageFile(Context context, ImageSize2 size) {
		return photoStore.deletePhotoFile(context, getOriginal().getId(), getOriginal().getUserId(), size);
	}
	
	/**
	 * Resolves one level only: a repost's source is returned without following its own source. Any
	 * other type, or a repost lacking a source, returns this.
	 */
	public Photo getOriginal() {
		if (getPostType() == PostType.REPOST) {
			Photo retval = getSourcePhoto();
			if (retval != null) {
				return retval;
			}
		}
		return this;
	}
	
	public ApiRequest<Void> repost(Context context, ResponseCallback<Void> callback) {
		return photoStore.resetPhoto(context, getOriginalId(), callback);
	}
	
	public String getOriginalId() {
		return getOriginal().getId();
	}
	
	public ApiRequest<Void> unfavorite(Context context, ResponseCallback<Void> callback) {
		return photoStore.fetchLikes(context, getOriginalId(), callback);
	}
	
	/**
	 * Returns the first user on this post's own list, which is the reposter rather than the source
	 * owner; null for other types or an empty list.
	 */
	public User getRepostOwner() {
		// 「自分自身がリポストであるものに限って」リポストオーナーは定義される
		if (getPostType() != PostType.REPOST) {
			return null;
		}
		List<User> owners = getUser().getUsers();
		if (owners != null && owners.size() > 0) {
			return owners.get(0);
		}
		return null;
	}
	
	public String getId() {
		return id;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getProfileBoardContainerId() {
		return profileBoardContainerId;
	}

	public boolean isFavorited() {
		return favorited;
	}

	public double getAspectRatio() {
		return aspectRatio;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public int getFavoriteCount() {
		return favoriteCount;
	}
	
	public int getRepostCount() {
		return repostCount;
	}

	public String getPublicUrl() {
		Photo sourcePhoto = getSourcePhoto();
		// Reposts with a source delegate to the source, which applies the same rule in turn.
		if (getPostType() == PostType.REPOST && sourcePhoto != null) {
			return sourcePhoto.getPublicUrl();
		} else {
			return publicUrl;
		}
	}

	public boolean isReposted() {
		return reposted;
	}

	public MeRequest getRepostUsers() {
		return repostUsers;
	}

	/**
	 * Returns read-only views that reflect later additions, not copies.
	 */
	public List<String> getTagNames() {
		return Collections.unmodifiableList(tagNames);
	}
	
	public List<String> getTagNamesLower() {
		return Collections.unmodifiableList(tagNamesLower);
	}

	public Date getTakenAt() {
		return takenAt;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public CommentList getComments() {
		return comments;
	}

	public PostType getPostType() {
		return postType;
	}

	public Photo getSourcePhoto() {
		return sourcePhoto;
	}

	public AdInfo getAdCampaign() {
		// Returns null for any non-AD post, even when ad_campaign data was parsed.
		if (getPostType() != PostType.AD) {
			return null;
		}
		return adCampaign;
	}
	
	public String getLinkUrl() {
		return linkUrl;
	}

	public String getLinkText() {
		return linkText;
	}

	@Override
	public String toString() {
		return "photo id " + getId();
	}
}
