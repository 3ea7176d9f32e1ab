/*
 * Keeps photos in an id-keyed map in insertion order and starts the requests that read or change
 * photos, passing this collection, and sometimes a separate target, to each one. Photo cache files
 * live in a static folder shared by every instance; existing files are registered with Cache when
 * the folder is set. Uploads run as one execute call: the file transfers first, then one post per
 * file. One shared iterator backs hasNext and nextPhoto, and photoIterator or clear resets it.
 */
package com.sylalix.social.api;

import android.app.Activity;
import android.content.Context;

import com.sylalix.social.api.request.ApiRequest;
import com.sylalix.social.api.request.ApiTask;
import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.Cache;
import com.sylalix.social.api.request.ResponseCallback;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.facebook.AuthProvider;
import ymst.android.sylalix.util.AppLog;

/**
 * Photos keyed by id, in the order they were parsed, with the requests that list, show, favorite,
 * repost, delete, download and post them. A photo parsed again under the same id replaces the
 * earlier one and keeps its place.
 */
public class PhotoCollection extends RequestManager {

	/**
	 * Shared by all instances; with none set, new File(null, name) gives a bare relative path.
	 */
	private static File cacheFolder;

	/**
	 * LinkedHashMap keeps first-insertion order; putting an existing id again swaps the Photo but
	 * keeps its place.
	 */
	private Map<String, Photo> photosById = new LinkedHashMap<String, Photo>();

	/**
	 * Shared by hasNext and nextPhoto; photoIterator starts it again.
	 */
	private Iterator<Photo> cursor;

	/**
	 * The server totals (X-ResultSet-Total) of the last list calls, one per kind of list: limit for
	 * /v2/photos, popularCount for a user's photos, pageIndex for a user's favorited photos and
	 * totalCount for the users who favorited or reposted a photo.
	 */
	int limit;
	int popularCount;
	int pageIndex;
	int totalCount;

	public PhotoCollection() {
	}

	/**
	 * Array entries are bare photo objects.
	 */
	public PhotoCollection(JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			// Each entry goes through parsePhoto as bare, so an id that appears twice leaves one
			// photo.
			parsePhoto(array.getJSONObject(i), true);
		}
	}

	/**
	 * Registers the photo files already in the folder with the file cache.
	 */
	public static void setCacheFolder(File folder) {
		cacheFolder = folder;
		if (cacheFolder == null) {
			AppLog.logWarning("cache folder set to null");
		} else {
			// Only names starting with "photo_", the prefix buildPhotoFile uses, are registered.
			File[] files = cacheFolder.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return name.startsWith("photo_");
				}
			});
			// listFiles returns null when the folder cannot be read or is not a directory.
			if (files != null) {
				for (File file : files) {
					Cache.put(file.getName(), file);
				}
			}
		}
	}

	/**
	 * Finds the id of the photo behind a web page label; the callback gets the id.
	 */
	public static ApiRequest<String> fetchDetails(Context context, String label, ResponseCallback<String> callback) {
		// Static, so no collection is filled; the callback receives only the id string.
		PhotoIdByLabelRequest request = new PhotoIdByLabelRequest(context, label);
		ApiRequest<String> apiRequest = newTrackedRequest(context, callback);
		apiRequest.execute(request);
		return apiRequest;
	}

	/**
	 * One page of /v2/photos; params carry "collection" (timeline, popular, following,
	 * personalization; popular when absent) and any other filter.
	 */
	public ApiRequest<PhotoCollection> fetchWithParams(Context context, int offset, int count, Map<String, String> params,
			ResponseCallback<PhotoCollection> callback) {
		return start(context, callback, new PopularPhotosRequest(this, context, offset, count, params));
	}

	public ApiRequest<PhotoCollection> fetchPhotoInfo(Context context, String photoId, ResponseCallback<PhotoCollection> callback) {
		return start(context, callback, new PhotoRequest(this, context, photoId, this));
	}

	public ApiRequest<PhotoCollection> fetchUserPhotos(Context context, String userId, int offset, int count,
			ResponseCallback<PhotoCollection> callback) {
		return start(context, callback, new UserPhotosRequest(this, context, userId, offset, count));
	}

	/**
	 * My photos that can go on a profile board.
	 */
	public ApiRequest<PhotoCollection> fetchCandidates(Context context, int offset, int count,
			ResponseCallback<PhotoCollection> callback) {
		// Always lists my own photos ("me"), filtered to the candidates collection type.
		return start(context, callback,
				new UserPhotosRequest(this, context, "me", offset, count, CollectionType2.CANDIDATES_FOR_PROFILE_BOARD));
	}

	/**
	 * The photos a user has favorited.
	 */
	public ApiRequest<PhotoCollection> fetchNear(Context context, String userId, int offset, int count,
			ResponseCallback<PhotoCollection> callback) {
		return start(context, callback, new FavoritedPhotosRequest(this, context, userId, offset, count));
	}

	/**
	 * The users who favorited a photo, created before the given date, into users.
	 */
	public ApiRequest<MeRequest> fetchPhotosSince(Context context, String photoId, int offset, int count, Date createdBefore,
			MeRequest users, ResponseCallback<MeRequest> callback) {
		return start(context, callback, new FavoritedUsersRequest(this, context, photoId, offset, count, createdBefore, users));
	}

	/**
	 * The users who reposted a photo, into users.
	 */
	public ApiRequest<MeRequest> fetchPhotosFiltered(Context context, String photoId, int offset, int count,
			Map<String, String> params, MeRequest users, ResponseCallback<MeRequest> callback) {
		return start(context, callback, new RepostUsersRequest(this, context, photoId, offset, count, params, users));
	}

	/**
	 * Deletes the photo.
	 */
	public ApiRequest<Void> deleteUserPhoto(Context context, String photoId, ResponseCallback<Void> callback) {
		return start(context, callback, new DeletePhotoRequest(this, context, photoId));
	}

	/**
	 * Favorites the photo.
	 */
	public ApiRequest<Void> resetPhoto(Context context, String photoId, ResponseCallback<Void> callback) {
		// A null account means the favorite is not shared; updatePhoto uses the same request class
		// with an account.
		return start(context, callback, new FavoritePhotoRequest(this, context, photoId, null));
	}

	/**
	 * Favorites the photo and shares the favorite through the given Facebook login.
	 */
	public ApiRequest<Void> updatePhoto(Context context, String photoId, AuthProvider account, ResponseCallback<Void> callback) {
		return start(context, callback, new FavoritePhotoRequest(this, context, photoId, account));
	}

	/**
	 * Takes the favorite back.
	 */
	public ApiRequest<Void> fetchLikes(Context context, String photoId, ResponseCallback<Void> callback) {
		return start(context, callback, new UnfavoriteRequest(this, context, photoId));
	}

	/**
	 * Reposts the photo (through the Facebook login when given) and puts the new repost into
	 * target.
	 */
	public ApiRequest<PhotoCollection> uploadPhoto(Context context, String photoId, AuthProvider account,
			PhotoCollection target, ResponseCallback<PhotoCollection> callback) {
		return start(context, callback, new RepostRequest(this, context, photoId, account, target));
	}

	/**
	 * Cancels my repost of the photo; the updated source photo goes into target.
	 */
	public ApiRequest<PhotoCollection> fetchRelated(Context context, String photoId, PhotoCollection target,
			ResponseCallback<PhotoCollection> callback) {
		return start(context, callback, new CancelRepostRequest(this, context, photoId, target));
	}

	/**
	 * Uploads every file of the batch, then posts one photo per file into this collection.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ApiRequest<PhotoCollection> startActions(Context context, UploadBatch batch, ResponseCallback<PhotoCollection> callback) {
		// Transfers are listed before posts, so the files are sent before their photos are posted;
		// everything runs in one execute call.
		List<BaseRequest> requests = new ArrayList<BaseRequest>();
		Collections.addAll(requests, batch.getTransfers(context));
		// Posts built here go into this collection, unprotected, with no share destinations and no
		// tags.
		requests.addAll(createPosts(context, batch, this, false, null, null));
		// Raw type, because the list mixes transfer requests and post requests.
		ApiRequest apiRequest = newRequest(context, callback);
		apiRequest.execute(requests.toArray(new BaseRequest[requests.size()]));
		return apiRequest;
	}

	/**
	 * Posts one photo per file of an already uploaded batch into target. Without files nothing is
	 * sent and null is returned.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ApiRequest<PhotoCollection> startActionsIfAny(Context context, UploadBatch batch, PhotoCollection target,
			boolean isProtected, ShareDestinations destinations, List<String> tagNames,
			ResponseCallback<PhotoCollection> callback) {
		List<UploadPhotoRequest> requests = createPosts(context, batch, target, isProtected, destinations, tagNames);
		// An empty batch yields null instead of a request, so callers must check the result.
		if (requests.size() < 1) {
			AppLog.logInfo("No photos to post");
			return null;
		}
		ApiRequest apiRequest = newRequest(context, callback);
		apiRequest.execute(requests.toArray(new UploadPhotoRequest[requests.size()]));
		return apiRequest;
	}

	private List<UploadPhotoRequest> createPosts(Context context, UploadBatch batch, PhotoCollection target,
			boolean isProtected, ShareDestinations destinations, List<String> tagNames) {
		List<UploadPhotoRequest> requests = new ArrayList<UploadPhotoRequest>();
		// One post per entry, in the batch map's order; every post shares the same destinations
		// and tagNames objects.
		for (UploadFile file : batch.entries.values()) {
			UploadPhotoRequest request = new UploadPhotoRequest(this, context, file, target);
			request.setProtect(isProtected);
			request.setDestinations(destinations);
			request.setTagNames(tagNames);
			requests.add(request);
		}
		return requests;
	}

	/**
	 * Downloads one size of a photo into its cache file, on the task pool.
	 */
	public ApiTask<File> downloadPhoto(Activity activity, String photoId, String userId, ImageSize2 size,
			ResponseCallback<File> callback) {
		DownloadPhotoRequest request = new DownloadPhotoRequest(this, activity, photoId, userId, size);
		// Unlike the other calls, this one runs as an ApiTask through runTask and yields the File.
		return runTask(activity, new ApiTask<File>(activity, request, callback));
	}

	/**
	 * The cache file of one size of a photo, e.g. photo_u1_p9_square240.jpg; it may not exist yet.
	 */
	public File buildPhotoFile(Context context, String photoId, String userId, ImageSize2 size) {
		// Context is not used. Names combine user id, photo id and the size string, so each size
		// gets its own file.
		String name = "photo_" + userId + "_" + photoId + "_" + size.toString() + ".jpg";
		File file = Cache.get(name);
		if (file == null) {
			file = new File(cacheFolder, name);
		}
		return file;
	}

	/**
	 * Deletes the cache file of one size of a photo, for example after it failed to decode. True
	 * when there was none.
	 */
	public boolean deletePhotoFile(Context context, String photoId, String userId, ImageSize2 size) {
		// Starts as true, so a missing file counts as deleted.
		boolean deleted = true;
		File file = buildPhotoFile(context, photoId, userId, size);
		if (file.exists()) {
			// The cache entry is removed first, so even a failed delete leaves nothing cached
			// under that name.
			Cache.remove(file.getName());
			deleted = file.delete();
		}
		return deleted;
	}

	/**
	 * Adds a photo object, bare or, unless bare is true, wrapped in "photo". Returns its id.
	 */
	public String parsePhoto(JSONObject json, boolean bare) {
		try {
			// With bare false but no "photo" key, the whole object is taken as the photo.
			JSONObject photoData = (!bare && json.has("photo")) ? json.getJSONObject("photo") : json;
			Photo photo = new Photo(this, photoData);
			// An existing id is overwritten in place. Adding a new id while a cursor walk is in
			// progress can make that walk's next step throw ConcurrentModificationException.
			photosById.put(photo.getId(), photo);
			return photo.getId();
		} catch (JSONException e) {
			// The JSONException goes up unchecked, so callers need no try block.
			throw sneakyThrow(e);
		}
	}

	/**
	 * Adds the photo of a {"photo":{…}} answer.
	 */
	public String parseSinglePhoto(JSONObject json) {
		return parsePhoto(json, false);
	}

	/**
	 * Adds the "photo" of an object that holds one and returns its id, or null when it holds none.
	 */
	public String parseSingle(JSONObject json) {
		// Unlike parseSinglePhoto, an object without "photo" adds nothing.
		return json.has("photo") ? parsePhoto(json, false) : null;
	}

	public Photo getPhoto(String photoId) {
		return photosById.get(photoId);
	}

	public Set<String> getIds2() {
		// A live view: removing an id here removes its photo, and later parses appear in it.
		return photosById.keySet();
	}

	public Collection<Photo> getPhotos() {
		// Read-only but live, so it reflects later parses and clear.
		return Collections.unmodifiableCollection(photosById.values());
	}

	public int getCount() {
		return photosById.size();
	}

	/**
	 * The total of the last user photo list.
	 */
	public int getPopularCount() {
		return popularCount;
	}

	public Iterator<Photo> photoIterator() {
		// Replaces the shared cursor, so any walk in progress through hasNext/nextPhoto restarts
		// at the first photo.
		cursor = photosById.values().iterator();
		return cursor;
	}

	public boolean hasNext() {
		if (cursor == null) {
			// On first use the walk starts here.
			photoIterator();
		}
		return cursor.hasNext();
	}

	public Photo nextPhoto() {
		if (cursor == null) {
			photoIterator();
		}
		// Past the end, next throws NoSuchElementException.
		return cursor.next();
	}

	public void clear() {
		photosById.clear();
		// Dropping the cursor lets the next hasNext start fresh instead of reusing an iterator
		// over the cleared map.
		cursor = null;
	}

	@Override
	public String toString() {
		return photosById.size() + " photos";
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T becomes RuntimeException at the call site, so the checked exception passes with no
		// throws clause and is rethrown unchanged.
		throw (T) thrown;
	}
}
