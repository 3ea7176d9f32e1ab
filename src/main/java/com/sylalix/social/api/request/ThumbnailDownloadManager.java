/*
 * Keeps pending thumbnail tasks keyed by URL so they can be looked up or cancelled together; every
 * method that touches the map locks on it. register and unregister ignore null arguments, and
 * registering a URL again replaces its earlier task.
 */
package com.sylalix.social.api.request;

import java.io.File;
import java.util.HashMap;

public class ThumbnailDownloadManager {
    private final HashMap<String, ApiTask<File>> pendingCalls = new HashMap<String, ApiTask<File>>();

    public void cancelAll() {
        synchronized (pendingCalls) {
            for (ApiTask<File> call : pendingCalls.values()) {
                // Calls cancel(false) on each task, then empties the map.
                call.cancel(false);
            }
            pendingCalls.clear();
        }
    }

    public void register(ApiTask<File> task, String url) {
        if (url != null && task != null) {
            synchronized (pendingCalls) {
                pendingCalls.put(url, task);
            }
        }
    }

    public void unregister(String url) {
        if (url != null) {
            synchronized (pendingCalls) {
                pendingCalls.remove(url);
            }
        }
    }

    public void clear() {
        // Drops every entry without cancelling its task, unlike cancelAll.
        synchronized (pendingCalls) {
            pendingCalls.clear();
        }
    }

    public boolean isRegistered(String url) {
        if (url == null) {
            return false;
        }
        synchronized (pendingCalls) {
            return pendingCalls.containsKey(url);
        }
    }
}
