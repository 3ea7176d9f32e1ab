/*
 * Receives the result of a file request through the ResponseCallback hooks and turns it into a
 * push notification. The constructor captures everything the notification needs. onSuccess casts
 * the response to a File and hands it to showNotification. That method decodes the file through
 * the service's loadBitmap when the file exists, and otherwise shows the same notification with no
 * bitmap. Cancel, failure and prepare do nothing, so a failed request shows no notification at
 * all.
 */
package ymst.android.sylalix.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.ActivityLogType;
import com.sylalix.social.api.request.ResponseCallback;

import java.io.File;

import ymst.android.sylalix.util.PushNotifier;

class PhotoNotificationCallback extends ResponseCallback {
    final GCMIntentService gcmService;
    final Context context;
    final ActivityLogType info;
    final String title;
    final String message;
    final String url;
    final Intent intent;

    PhotoNotificationCallback(final GCMIntentService gcmService, final Context context, final ActivityLogType info, final String title, final String message, final String url, final Intent intent) {
        this.gcmService = gcmService;
        this.context = context;
        this.info = info;
        this.title = title;
        this.message = message;
        this.url = url;
        this.intent = intent;
    }
    
    public void showNotification(final File file) {
        final Bitmap bitmap;
        if (file != null && file.exists()) {
            bitmap = gcmService.loadBitmap(file);
        }
        else {
            bitmap = null;
        }
        PushNotifier.showNotificationWithIntentAndIcon(context, null, info, title, message, url, intent, bitmap);
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onFailure(ApiException ex) {
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onSuccess(Object response) {
        // The response must be a File; any other type throws ClassCastException here.
        File downloadedFile = (File) response;
        showNotification(downloadedFile);
    }
}
