/*
 * Posts one session event label to the session log endpoint. The label is the lowercased
 * SessionEventType name, so SAVE_PICTURE becomes {"label":"save_picture"}. The response is not
 * read, so parseResponse always gives null.
 */
package com.sylalix.social.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.HttpMethod2;

public class SessionEventRequest extends BaseRequest {

    private SessionEventType eventType;

    public SessionEventRequest(Context context, SessionEventType eventType) {
        super(context);
        this.eventType = eventType;
    }

    @Override
    public String getPath() {
        return "/v2/session_logs/add_event";
    }

    public Void parseResult(int statusCode, JSONObject data) {
        return null;
    }

    @Override
    public HttpMethod2 getMethod() {
        return HttpMethod2.POST;
    }

    @Override
    public Object parseResponse(int statusCode, JSONObject data) {
        return parseResult(statusCode, data);
    }

    @Override
    public JSONObject getRequestBody() throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put("label", eventType.toString());
        return obj;
    }
}
