/*
 * Sizes cached files in whole kilobytes, so a file under 1024 bytes counts as zero, and deletes a
 * file once its entry leaves the cache. A file replaced by one with the same path is kept, and a
 * failed delete is retried at exit. If the old file is already gone, the whole cache is emptied.
 */
package com.sylalix.social.api.request;

import java.io.File;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.SizedCache;

final class FileLruCache extends SizedCache<String, File> {

	FileLruCache(final int maxSize) {
		super(maxSize);
	}

	@Override
	protected int sizeOf(final String key, final File value) {
		return (int) (value.length() / 1024);
	}

	@Override
	protected void entryRemoved(final boolean evicted, final String key, final File oldValue, final File newValue) {
		// check deallocated file
		if (oldValue != null && oldValue.exists()) {
			if (newValue != null && newValue.toString().equals(oldValue.toString())) {
				AppLog.logInfo("new file was overwritten to the old file.");
			} else {
				boolean deleteResult = oldValue.delete();
				AppLog.logInfo("\nDelete " + (deleteResult ? "success " : "failure ") + oldValue.toString());
				if (!deleteResult) {
					oldValue.deleteOnExit();
				}
			}
		} else {
			AppLog.logWarning("old file is missing. try to initialize cache");
			synchronized (Cache.cache) {
				Cache.cache.trimToSize(-1); // clear cache
			}
		}
	}
}
