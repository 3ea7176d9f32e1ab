/*
 * Uploads the whole UserPreferences object as JSON to the user's preferences path and accepts only
 * 200 OK. On success it parses the server's reply back into that same object, so the object
 * reflects what was stored.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.api.request.BaseRequest;

import ymst.android.sylalix.util.AppLog;

/**
 * Updates user preferences for notifications and e-mail newsletters.
 */
class UpdatePreferencesRequest extends BaseRequest {
    private String userId;
    private UserPreferences preferences;

    UpdatePreferencesRequest(Context context, UserPreferences preferences, String userId) {
        super(context);
        this.preferences = preferences;
        this.userId = userId;
    }

    @Override
    public boolean isExpectedStatus(int statusCode) {
        return statusCode == HttpURLConnection.HTTP_OK;
    }

    public UserPreferences handleResponse(int statusCode, JSONObject response) {
        if (statusCode == HttpURLConnection.HTTP_OK) {
            // Throws unchecked if the reply lacks "preferences" or any of its required keys.
            this.preferences.parseJson(response);
        }
        return this.preferences;
    }

    @Override
    public JSONObject getRequestBody() {
        JSONObject data = null;
        try {
            // If toJson fails, the error is only logged and the body returned is null.
            data = this.preferences.toJson();
        } catch (JSONException e) {
            AppLog.logError(e);
        }

        return data;
    }

    @Override
    public String getPath() {
        return UserPreferences.buildPreferencesPath(this.userId);
    }

    @Override
    public Object parseResponse(int statusCode, JSONObject response) {
        return this.handleResponse(statusCode, response);
    }
}
