/*
 * Starts a session event request at once with no callback and returns the task. newTask builds the
 * ApiRequest from the given context and callback, and execute is called on it before it is handed
 * back.
 */
package com.sylalix.social.api;

import android.content.Context;

import com.sylalix.social.api.request.ApiRequest;
import com.sylalix.social.api.request.ResponseCallback;

public class SessionLogSender {

    protected static ApiRequest<Void> newTask(Context context, ResponseCallback<Void> callback) {
        return new ApiRequest<Void>(context, callback);
    }

    public static ApiRequest<Void> sendSessionEvent(Context context, SessionEventType eventType) {
        SessionEventRequest r = new SessionEventRequest(context, eventType);
        ApiRequest<Void> result = newTask(context, null);
        result.execute(r);
        return result;
    }
}
