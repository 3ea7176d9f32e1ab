/*
 * Posts a single screen-view record to the screen log endpoint and ignores the server's answer, so
 * parseResponse always yields null.
 */
package com.sylalix.social.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.HttpMethod2;

class ScreenLogRequest extends BaseRequest {

    private String name;

    ScreenLogRequest(Context context, String screenName) {
        super(context);
        this.name = screenName;
    }

    @Override
    public String getPath() {
        return "/v2/screen_logs";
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
        // The name is prefixed with the platform, so screen "Home" is sent as
        // {"name":"android:Home"}.
        obj.put("name", "android:" + name);
        return obj;
    }

}
