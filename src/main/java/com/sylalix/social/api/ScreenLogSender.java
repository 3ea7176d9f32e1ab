/*
 * Fires a screen log request in the background and returns the running task so the caller can keep
 * a handle to it.
 */
package com.sylalix.social.api;

import android.content.Context;

import com.sylalix.social.api.request.ApiRequest;
import com.sylalix.social.api.request.ResponseCallback;

public class ScreenLogSender {

    private static ApiRequest<Void> newTask(Context context, ResponseCallback<Void> callback) {
        return new ApiRequest<Void>(context, callback);
    }

    public static ApiRequest<Void> sendScreenLog(Context context, String screenName) {
        ScreenLogRequest request = new ScreenLogRequest(context, screenName);
        // A null callback means the outcome is never reported back to the caller.
        ApiRequest<Void> result = newTask(context, null);
        result.execute(request);
        return result;
    }
}
