package com.sylalix.social.api;

import android.content.Context;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.HttpMethod2;
import ymst.android.sylalix.util.AppLog;

/**
 * Reads one user ("me" for the signed-in user) into the caller's list. Reading "me" also sets
 * the current user.
 */
public class UserShowRequest extends BaseRequest {
    final MeRequest client;
    private String userId;

    public UserShowRequest(MeRequest client, Context context, String userId) {
        super(context);
        this.client = client;
        this.userId = userId;
    }

    /**
     * Any status other than 200, or a body without "user", returns null.
     */
    public MeRequest parseUser(int statusCode, JSONObject response) throws JSONException {
        AppLog.logInfo("StatusCode " + statusCode + "\n" + (response == null ? response : response.toString(2)));
        if (statusCode != HttpURLConnection.HTTP_OK || response == null || !response.has("user")) {
            return null;
        }
        User user = client.addUser(response, false);
        if ("me".equals(userId)) {
            MeRequest.currentUser = user;
        }
        return client;
    }

    @Override
    public String getPath() {
        return "/v2/users/" + userId;
    }

    @Override
    public HttpMethod2 getMethod() {
        return HttpMethod2.GET;
    }

    @Override
    public boolean isExpectedStatus(int statusCode) {
        return statusCode == HttpURLConnection.HTTP_OK;
    }

    @Override
    public Object parseResponse(int statusCode, JSONObject response) throws JSONException {
        return parseUser(statusCode, response);
    }
}
