/*
 * Keeps a process-wide LRU cache of downloaded files keyed by URL. It is capped at 15*1024 units,
 * and FileLruCache counts each file in kilobytes, so the cap is about 15 MB. Every access locks
 * the cache object, the same lock FileLruCache takes when it empties the cache. init points the
 * cache folders of three classes at the context's cache directory.
 */
package com.sylalix.social.api.request;

import android.content.Context;

import com.sylalix.social.api.ExternalImageCache;
import com.sylalix.social.api.MeRequest;
import com.sylalix.social.api.PhotoCollection;

import java.io.File;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.SizedCache;

public final class Cache {

	static SizedCache<String, File>	cache	= new FileLruCache(15 * 1024); // max = 15
																	// MB

	public static File get(final String url) {
		synchronized (cache) {
			logOperation("get");
			return cache.get(url);
		}
	}

	public static void clear() {
		synchronized (cache) {
			logOperation("clear");
			cache.evictAll();
		}
	}

	public static void put(final String url, final File file) {
		synchronized (cache) {
			logOperation("put");
			cache.put(url, file);
		}
	}

	public static boolean init(final Context context) {
		boolean initialized = false;

		if (context != null) {
			PhotoCollection.setCacheFolder(context.getCacheDir());
			MeRequest.setCacheFolder(context.getCacheDir());
			ExternalImageCache.setCacheFolder(context.getCacheDir());
			initialized = true;
		} else {
			AppLog.logWarning("init failed");
		}

		return initialized;
	}

	/**
	 * A null URL is ignored rather than passed on to the cache.
	 */
	public static void remove(final String url) {
		if (url != null) {
			synchronized (cache) {
				logOperation("remove");
				cache.remove(url);
			}
		}
	}

	private static void logOperation(final String tag) {
		// does nothing
	}
}
