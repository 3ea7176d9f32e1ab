/*
 * Tracks pending thumbnail downloads by photo id, so a caller can ask whether a photo is already
 * waiting and cancel all of them together. Every method locks the map, so tasks can be added and
 * removed from different threads.
 */
package com.sylalix.api.v2.model.task;

import java.io.File;
import java.util.HashMap;

public class PhotoParallelTaskManager {
    private final HashMap<String, ParallelTask<File>> mDownloadThumbnailTasks =
            new HashMap<String, ParallelTask<File>>();

    public void cancelAll() {
        synchronized (mDownloadThumbnailTasks) {
            for (ParallelTask<File> task : mDownloadThumbnailTasks.values()) {
                // cancel(false) stops tasks that have not started but never aborts a running HTTP
                // request, since ParallelTask aborts only when interruption is allowed.
                task.cancel(false);
            }
            mDownloadThumbnailTasks.clear();
        }
    }

    public void add(ParallelTask<File> task, String photoId) {
        if (photoId == null || task == null) {
            return;
        }
        synchronized (mDownloadThumbnailTasks) {
            // A second task for the same id replaces the first in the map without cancelling it.
            mDownloadThumbnailTasks.put(photoId, task);
        }
    }

    public void remove(String photoId) {
        if (photoId == null) {
            return;
        }
        synchronized (mDownloadThumbnailTasks) {
            mDownloadThumbnailTasks.remove(photoId);
        }
    }

    public void clear() {
        synchronized (mDownloadThumbnailTasks) {
            mDownloadThumbnailTasks.clear();
        }
    }

    public boolean waitsDownload(String photoId) {
        if (photoId == null) {
            return false;
        }
        synchronized (mDownloadThumbnailTasks) {
            return mDownloadThumbnailTasks.containsKey(photoId);
        }
    }
}
