package com.sylalix.social.api;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.HttpMethod2;
import ymst.android.sylalix.util.AppLog;

/**
 * Changes my profile with the given keys. The body is built when the request is sent, so an
 * upload sent before it in the same ApiRequest can still put its register key into the map. The
 * returned user becomes the current user.
 */
public class UserUpdateRequest extends BaseRequest {
    private Map<String, Object> fields;

    public UserUpdateRequest(Context context, Map<String, Object> fields) {
        super(context);
        this.fields = fields;
    }

    public Void parseUser(int statusCode, JSONObject response) throws JSONException {
        AppLog.logInfo("StatusCode " + statusCode + " " + response);
        if (statusCode == HttpURLConnection.HTTP_OK && response != null && response.has("user")) {
            MeRequest.currentUser = new MeRequest(response, false).getUsers().get(0);
        }
        return null;
    }

    @Override
    public String getPath() {
        return "/v2/users/me";
    }

    @Override
    public HttpMethod2 getMethod() {
        return HttpMethod2.PUT;
    }

    @Override
    public boolean isExpectedStatus(int statusCode) {
        return statusCode == HttpURLConnection.HTTP_OK;
    }

    @Override
    public Object parseResponse(int statusCode, JSONObject response) throws JSONException {
        return parseUser(statusCode, response);
    }

    @Override
    public JSONObject getRequestBody() throws JSONException {
        return new JSONObject(fields);
    }
}
