/*
 * Keeps the external images from search results, keyed by link URL in arrival order, and maps each
 * image and size to a JPEG file in a static cache folder. setCacheFolder has to run before any
 * file is named, since getCacheFile builds paths from that folder. It also registers files already
 * in the folder with Cache under their bare names. search fills the map through
 * ExternalImageSearchRequest, and downloadImage starts an ExternalImageFileRequest that writes
 * into the file getCacheFile names.
 */
package com.sylalix.social.api;

import android.app.Activity;
import android.content.Context;

import com.sylalix.social.api.request.ApiRequest;
import com.sylalix.social.api.request.ApiTask;
import com.sylalix.social.api.request.Cache;
import com.sylalix.social.api.request.ResponseCallback;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.util.AppLog;

public class ExternalImageCache extends RequestManager {

	/**
	 * Static, so every instance shares it; it stays null until setCacheFolder is called.
	 */
	private static File cacheFolder;

	/**
	 * Keyed by link URL, so a later result with the same link replaces the earlier one in its
	 * original position.
	 */
	private Map<String, ExternalImage> imagesByKey = new LinkedHashMap<String, ExternalImage>();

	/**
	 * The server-reported total, set by ExternalImageSearchRequest; it can exceed the number of
	 * images held.
	 */
	int imageCount;

	public static void setCacheFolder(File cacheFolder) {
		ExternalImageCache.cacheFolder = cacheFolder;
		if (ExternalImageCache.cacheFolder == null) {
			AppLog.logWarning("cache folder set to null");
		} else {
			// register already downloaded external images with the cache
			ExternalImageFileFilter filter = new ExternalImageFileFilter();
			// listFiles returns null when the path is not a readable directory, and then nothing
			// is registered.
			if (ExternalImageCache.cacheFolder.listFiles(filter) != null) {
				for (File file : ExternalImageCache.cacheFolder.listFiles(filter)) {
					AppLog.logInfo("\nPut " + file.getName());
					// The bare file name is the key, the same form that getCacheFile looks up and
					// saveImage stores.
					Cache.put(file.getName(), file);
				}
			}
		}
	}

	public static File getCacheFolder() {
		if (cacheFolder == null) {
			AppLog.logWarning("cache folder is not set");
		}
		return cacheFolder;
	}

	public int getImageCount() {
		return imageCount;
	}

	public ApiTask<File> downloadImage(Activity activity, ExternalImage entry, ImageSize size,
			ResponseCallback<File> callback) {
		ExternalImageFileRequest request = new ExternalImageFileRequest(this, activity, entry, size);
		return runTask(activity, new ApiTask<File>(activity, request, callback));
	}

    /**
     * Results are added to this same cache, and parseResult hands this object to the callback.
     */
    public ApiRequest<ExternalImageCache> search(Context context, int offset, int limit, final String query, ResponseCallback<ExternalImageCache> callback) {
    	ExternalImageSearchRequest request = new ExternalImageSearchRequest(this, context, offset, limit, query);
		ApiRequest<ExternalImageCache> task = newRequest(context, callback);
		task.execute(request);
		return task;
	}

	/**
	 * Null text gives null, and malformed text throws JSONException.
	 */
	public ExternalImage parseImage(String json) throws JSONException {
		return (json == null ? null : new ExternalImage(this, new JSONObject(json)));
	}

	public File getCacheFile(Context context, ExternalImage entry, ImageSize size) {
		String key = entry.getUrlForSize(size);
		String hashValueNamePart = "MINUS_";
		int hashValue = key.hashCode();
		// The sign is spelled out in the name: a hash of 42 gives PLUS_42 and one of -42 gives
		// MINUS_42, so the two stay distinct.
		if (hashValue >= 0) {
			hashValueNamePart = "PLUS_";
		}

		hashValueNamePart += Math.abs(hashValue);
		String filename = "external_image_" + entry.source.toString() + "_" + size.name().toLowerCase(Locale.US) + "_" + hashValueNamePart + ".jpg";
		String cacheFileName = getCacheFolder() + "/" + filename;
		// A File already registered in Cache under this name takes priority; otherwise a File for
		// the path is made whether or not it exists.
		File file = Cache.get(filename);
		if (file == null) {
			file = new File(cacheFileName);
		}
		if (file.exists()) {
			AppLog.logInfo(file.toString() + " is already existing");
		}
		return file;
	}

	/**
	 * getJSONArray throws JSONException when external_images is missing; each entry is tagged with
	 * the given source and stored by link URL.
	 */
	protected void parseImages(JSONObject obj, ImageSource source) throws JSONException {
		if (obj == null) {
			AppLog.logWarning("obj null");
		} else {
			JSONArray arr = obj.getJSONArray("external_images");
			for (int i = 0; i < arr.length(); i++) {
				ExternalImage entry = new ExternalImage(this, (JSONObject) arr.get(i), source);
				imagesByKey.put(entry.getLinkUrl(), entry);
			}
		}
	}

	/**
	 * The view is read-only but backed by the map, so it reflects later parses and clearImages.
	 */
	public Collection<ExternalImage> getImages() {
		return imagesByKey == null ? null : Collections.unmodifiableCollection(imagesByKey.values());
    }

	public boolean deleteImageFile(Context context, ExternalImage entry, ImageSize size) {
		// Returns true when there is no file to delete.
		boolean isDeleted = true;
		File file = getCacheFile(context, entry, size);
		if (file != null && file.exists()) {
			String foldePath = getCacheFolder() + "/";
			// Removing the folder prefix from the absolute path leaves the file name used as the
			// Cache key.
			Cache.remove(file.getAbsolutePath().substring(foldePath.length()));
			isDeleted = file.delete();
		}
		return isDeleted;
	}

	/**
	 * Only the held images are dropped; files on disk and imageCount are kept.
	 */
	public void clearImages() {
		if (imagesByKey != null) {
			imagesByKey.clear();
		}
	}

	@Override
	public String toString() {
		return null;
	}

}
