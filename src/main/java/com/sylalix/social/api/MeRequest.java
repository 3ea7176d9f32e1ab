/*
 * Holds users parsed from API answers in an ordered list, plus a separate list of bare ids, and
 * starts the requests that read users. Instance methods hand this object, and often a target list,
 * to the request they start. Static members act for the signed-in user: create, update and leave,
 * and image uploads that chain a file upload with a profile update. The cache folder and
 * currentUser are static and shared by every instance. Reading with hasNext and nextUser depends
 * on a cursor that iterator and rewind reset.
 */
package com.sylalix.social.api;

import android.content.Context;

import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ApiRequest;
import com.sylalix.social.api.request.Cache;
import com.sylalix.social.api.request.Request2;
import com.sylalix.social.api.request.ResponseCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.R;
import ymst.android.sylalix.facebook.AuthProvider;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.DateTimeUtils;
import ymst.android.sylalix.util.ImageFileUtils;

/**
 * A list of users (or of user ids), with the requests that fill it, and, through its static
 * members, the signed-in user: load, create, update, leave, and the profile icon and cover
 * picture uploads. The list keeps its own read position for hasNext and nextUser.
 */
public class MeRequest extends RequestManager implements Iterable<User> {

	/**
	 * The signed-in user, set whenever /v2/users/me is read or updated.
	 */
	static User currentUser;

	/**
	 * Shared by all instances; until setCacheFolder runs, new File(null, name) yields a bare
	 * relative name.
	 */
	private static File cacheFolder;

	private List<User> users = new ArrayList<User>();
	/**
	 * Kept apart from users: addUserId fills only this list, while getUserCount, findUserById and
	 * the cursor look only at users.
	 */
	private List<String> userIds = new ArrayList<String>();
	/**
	 * The server total of the last page read; -1 while unknown.
	 */
	private int totalCount = -1;
	/**
	 * Index of the next user for nextUser; iterator and rewind set it back to 0.
	 */
	private int cursor;

	public MeRequest() {
	}

	/**
	 * One user object, bare or, unless bare is true, wrapped in "user".
	 */
	public MeRequest(JSONObject json, boolean bare) throws JSONException {
		addUser(json, bare);
	}

	public MeRequest(JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			// Array entries are read as bare user objects, never unwrapped from "user".
			addUser(array.getJSONObject(i), true);
		}
	}

	public static User getCurrentUser() {
		return currentUser;
	}

	/**
	 * Registers the profile icons and cover pictures already in the folder with the file cache.
	 */
	public static void setCacheFolder(File folder) {
		cacheFolder = folder;
		if (cacheFolder == null) {
			AppLog.logWarning("cache folder set to null");
		} else {
			// listFiles returns null when the folder cannot be read or is not a directory, hence
			// the check below.
			File[] files = cacheFolder.listFiles(new UserAssetFileFilter());
			if (files != null) {
				for (File file : files) {
					// The key is the file name, which is the same name assetFile builds, so later
					// lookups find the existing file.
					Cache.put(file.getName(), file);
				}
			}
		}
	}

	/**
	 * Changes my profile with the given keys (display_name, biography, email, …).
	 */
	public static ApiRequest<Void> update(Context context, Map<String, Object> fields, ResponseCallback<Void> callback) {
		// Each static call builds one request, starts it at once through a tracked ApiRequest and
		// returns that ApiRequest.
		ApiRequest<Void> apiRequest = newTrackedRequest(context, callback);
		apiRequest.execute(new UserUpdateRequest(context, fields));
		return apiRequest;
	}

	/**
	 * Creates an account with a password or with linked accounts (accounts may be null). The
	 * caller signs in afterwards.
	 */
	public static ApiRequest<Void> createAccount(Context context, String email, String password, String screenName,
			SocialAccountsBuilder accounts, Map<String, Object> fields, ResponseCallback<Void> callback) {
		ApiRequest<Void> apiRequest = newTrackedRequest(context, callback);
		// accounts and fields are passed through as given; nothing here signs in or sets
		// currentUser.
		apiRequest.execute(new UserCreateRequest(context, email, password, screenName, accounts, fields));
		return apiRequest;
	}

	/**
	 * Leaves the service, proving it is me with my password.
	 */
	public static ApiRequest<Void> unregister(Context context, String password, String reason, ResponseCallback<Void> callback) {
		ApiRequest<Void> apiRequest = newTrackedRequest(context, callback);
		apiRequest.execute(new UserDestroyRequest(context, password, reason));
		return apiRequest;
	}

	/**
	 * Leaves the service, proving it is me with a Facebook or Twitter login.
	 */
	public static ApiRequest<Void> unregister(Context context, AuthProvider account, String reason, ResponseCallback<Void> callback) {
		ApiRequest<Void> apiRequest = newTrackedRequest(context, callback);
		apiRequest.execute(new UserDestroyRequest(context, account, reason));
		return apiRequest;
	}

	/**
	 * Checks a profile field before it is sent; a value that breaks the rule throws with the
	 * invalid-parameter message.
	 */
	public static void validate(Context context, InputRule rule, String value) throws ApiException {
		// matches is false for null, so a null value always throws.
		if (!rule.matches(value)) {
			throw new ApiException(context, R.string.social_api_common_error_400_invalid_parameter);
		}
	}

	public static ApiRequest<Void> uploadAvatar(Context context, File image, ResponseCallback<Void> callback) {
		// Icon and cover uploads both go through uploadAsset and differ only in the upload type.
		return uploadAsset(context, image, UploadFileType.SYLALIX_PROFILE_ICON, callback);
	}

	public static ApiRequest<Void> uploadCover(Context context, File image, ResponseCallback<Void> callback) {
		return uploadAsset(context, image, UploadFileType.SYLALIX_COVER_PICTURE, callback);
	}

	/**
	 * Uploads the image to the files host, then puts the register key it gets into my profile, in
	 * one request.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private static ApiRequest<Void> uploadAsset(Context context, File image, UploadFileType type, ResponseCallback<Void> callback) {
		// The batch holds just this image with its detected format; its entry is then looked up by
		// the same File.
		UploadBatch batch = new UploadBatch(image, type, ImageFileUtils.detectImageFormat(image.getAbsolutePath()));
		UploadFile file = batch.entries.get(image);
		// The profile update sends whatever this map holds when it runs, and the map starts empty,
		// so the register request listed before it must put the key in.
		Map<String, Object> registerKeys = new HashMap<String, Object>();
		// Only the profile icon type picks the icon register request; any other type gets the
		// cover one.
		FileUploadRequest upload = (type == UploadFileType.SYLALIX_PROFILE_ICON)
				? new ProfileIconRegisterRequest(batch, context, file, registerKeys)
				: new CoverPictureRegisterRequest(batch, context, file, registerKeys);
		// Raw types are used because the array mixes a file upload and a profile update with
		// different result types.
		ApiRequest apiRequest = newTrackedRequest(context, callback);
		apiRequest.execute(new Request2[] { upload, new UserUpdateRequest(context, registerKeys) });
		return apiRequest;
	}

	/**
	 * Loads me; my id, screen name and followings count are then saved in the preferences.
	 */
	@SuppressWarnings("unchecked")
	public ApiRequest<MeRequest> loadMe(Context context, ResponseCallback<MeRequest> callback) {
		// Only this load wraps the caller's callback in UserSaveListener and asks for "me";
		// loadUser passes the callback straight through.
		return start(context, new UserSaveListener(this, callback, context), new UserShowRequest(this, context, "me"));
	}

	public ApiRequest<MeRequest> loadUser(Context context, String userId, ResponseCallback<MeRequest> callback) {
		return start(context, callback, new UserShowRequest(this, context, userId));
	}

	/**
	 * Searches all users for the query, among those created before the given date.
	 */
	public ApiRequest<MeRequest> searchUsers(Context context, String query, boolean idsOnly, int offset, int count,
			Date createdBefore, ResponseCallback<MeRequest> callback) {
		// Unlike fetchUsers, the scope is fixed to GLOBAL and this object is also the target list.
		return start(context, callback, new UserListRequest(this, context, query, idsOnly, offset, count, createdBefore, FeedScope.GLOBAL, this));
	}

	/**
	 * Lists the users of a scope (global, featured, photo_tag) into users.
	 */
	public ApiRequest<MeRequest> fetchUsers(Context context, String query, boolean idsOnly, int offset, int count,
			FeedScope scope, Map<String, String> params, MeRequest users, ResponseCallback<MeRequest> callback) {
		// The scope and extra parameters reach the list request as given; users may be a different
		// list from this one.
		return start(context, callback, new UserListRequest(this, context, query, idsOnly, offset, count, scope, params, users));
	}

	public ApiRequest<MeRequest> fetchFollowers(Context context, String userId, boolean idsOnly, int offset, int count,
			Date createdBefore, MeRequest users, ResponseCallback<MeRequest> callback) {
		return start(context, callback, new FollowersRequest(this, context, userId, idsOnly, offset, count, createdBefore, users));
	}

	public ApiRequest<MeRequest> fetchFollowings(Context context, String userId, boolean idsOnly, int offset, int count,
			Date createdBefore, MeRequest users, ResponseCallback<MeRequest> callback) {
		return start(context, callback, new FollowingRequest(this, context, userId, idsOnly, offset, count, createdBefore, users));
	}

	/**
	 * The users who used a photo tag.
	 */
	public ApiRequest<MeRequest> fetchTaggedUsers(Context context, String tagName, int offset, int count, Date createdBefore,
			MeRequest users, ResponseCallback<MeRequest> callback) {
		// There is no idsOnly choice here, unlike the follower and following lists.
		return start(context, callback, new PhotoTagUsersRequest(this, context, tagName, offset, count, createdBefore, users));
	}

	/**
	 * The friends of a linked account (Facebook or Twitter) who use the service.
	 */
	public ApiRequest<MeRequest> fetchFriends(Context context, String userId, String accountId, int offset, int count,
			AuthProvider auth, boolean idsOnly, MeRequest users, ResponseCallback<MeRequest> callback) {
		// Unlike the other fetches, this object is not handed to the request; only users is.
		return start(context, callback, new AccountConnectionsRequest(context, userId, accountId, offset, count, auth, idsOnly, users));
	}

	/**
	 * Like fetchFriends, but drops the friends I already follow.
	 */
	public ApiRequest<MeRequest> loadFriends(Context context, String userId, String accountId, int offset, int count,
			AuthProvider auth, boolean idsOnly, MeRequest users, ResponseCallback<MeRequest> callback) {
		// Takes the same arguments as fetchFriends, but this object also goes to the request.
		return start(context, callback, new FollowingFilterRequest(this, context, userId, accountId, offset, count, auth, idsOnly, users));
	}

	/**
	 * The users whose phone number or email address is in my address book (sent hashed).
	 */
	public ApiRequest<MeRequest> fetchAddressBook(Context context, Set<String> phones, Set<String> emails,
			ResponseCallback<MeRequest> callback) {
		// The request takes emails before phones, the reverse of this method's parameter order.
		return start(context, callback, new AddressBookUsersRequest(this, context, emails, phones, this));
	}

	/**
	 * Reports the owner of a photo; the photo id goes as the report's comment.
	 */
	public ApiRequest<Void> reportPhoto(Context context, String userId, String photoId, ResponseCallback<Void> callback) {
		return start(context, callback, new ReportUserRequest(this, context, userId, photoId));
	}

	/**
	 * Adds one user object, bare or, unless bare is true, wrapped in "user".
	 */
	public User addUser(JSONObject json, boolean bare) throws JSONException {
		// With bare false but no "user" key, the object itself is read as the user. Ids are not
		// checked, so the same user can be added twice.
		JSONObject userData = (!bare && json.has("user")) ? json.getJSONObject("user") : json;
		User user = new User(this, userData);
		users.add(user);
		return user;
	}

	public void addUserId(String userId) {
		userIds.add(userId);
	}

	public void addUsers(MeRequest other) {
		// Appends both lists as they are, duplicates included; the other list's total and cursor
		// are not carried over.
		if (other != null) {
			users.addAll(other.users);
			userIds.addAll(other.userIds);
		}
	}

	/**
	 * Adds the users of a {"users":[…]} answer.
	 */
	public void parseUsers(JSONObject json) {
		parse("users", json);
	}

	/**
	 * Adds the user object or the array of users held under key.
	 */
	public void parse(String key, JSONObject json) {
		try {
			// optJSONArray is null when the key is missing or holds a non-array, so an object
			// under the key takes the else branch. A missing key then fails in getJSONObject.
			JSONArray array = json.optJSONArray(key);
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					addUser(array.getJSONObject(i), true);
				}
			} else {
				addUser(json.getJSONObject(key), true);
			}
		} catch (JSONException e) {
			// The JSONException escapes unchecked, so parse needs no throws clause; users added
			// before the bad entry stay in the list.
			throw sneakyThrow(e);
		}
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * The server total, or the number of users held while it is unknown.
	 */
	public int getTotalCount() {
		// For example, with 3 users held and no total set, this returns 3; after
		// setTotalCount(120) it returns 120 whatever the list size. Any negative total counts as
		// unknown.
		return totalCount < 0 ? users.size() : totalCount;
	}

	/**
	 * The live list, so callers may remove users from it.
	 */
	public List<User> getUsers() {
		// Removing users through this list also shifts the positions that nextUser reads.
		return users;
	}

	public int getUserCount() {
		return users.size();
	}

	/**
	 * The first user with that id, or null.
	 */
	public User findUserById(String userId) {
		// A linear scan in list order that looks only at users, not at userIds.
		for (User user : users) {
			if (user.getUserId().equals(userId)) {
				return user;
			}
		}
		return null;
	}

	public void removeUser(String userId) {
		User user = findUserById(userId);
		if (user != null) {
			// Only the first match is removed; userIds and the cursor are left as they are.
			users.remove(user);
		}
	}

	/**
	 * Also moves the read position back to the first user.
	 */
	@Override
	public Iterator<User> iterator() {
		// The returned iterator runs independently and never moves cursor; the rewind is the only
		// effect on nextUser.
		rewind();
		return users.iterator();
	}

	public void rewind() {
		cursor = 0;
	}

	public boolean hasNext() {
		return cursor < users.size();
	}

	public User nextUser() {
		// Call hasNext first: past the end, get throws IndexOutOfBoundsException.
		return users.get(cursor++);
	}

	/**
	 * The cache file of a profile icon, named by user, size and revision, e.g.
	 * user_assets_42_profile_icon_square120_1400000000000.jpg.
	 */
	public File getProfileIconFile(String userId, PhotoSize size, String revision) {
		return assetFile(userId, PictureType.PROFILE_ICON + "_" + size, revision);
	}

	public File getCoverPictureFile(String userId, CoverPictureSize size, String revision) {
		return assetFile(userId, PictureType.COVER_PICTURE + "_" + size, revision);
	}

	private static File assetFile(String userId, String kind, String revision) {
		// No revision gives "0"; otherwise the ISO 8601 time becomes a millisecond string. A new
		// revision therefore gives a new name, and a file cached under the old name is not found.
		String rev = revision == null ? "0" : DateTimeUtils.iso8601ToMillisString(revision);
		String name = "user_assets_" + userId + "_" + kind + "_" + rev + ".jpg";
		// A file already registered under this name is used; otherwise the path is built in
		// cacheFolder and need not exist yet.
		File file = Cache.get(name);
		if (file == null) {
			file = new File(cacheFolder, name);
		}
		return file;
	}

	@Override
	public String toString() {
		return users.size() + " users, " + userIds.size() + " user ids";
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred as RuntimeException at the call site, so no throws clause is required and
		// the original exception is thrown unchanged. Callers write "throw sneakyThrow(e)" so the
		// compiler sees that branch end.
		throw (T) thrown;
	}
}
