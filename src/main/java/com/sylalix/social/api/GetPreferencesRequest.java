/*
 * Fetches a user's preferences from the path built by UserPreferences.buildPreferencesPath and
 * accepts only 200 OK. It fills the UserPreferences instance passed in rather than creating a new
 * one.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.net.HttpURLConnection;

import org.json.JSONObject;

import com.sylalix.social.api.request.BaseRequest;

/**
 * Retrieves user preferences for notifications and e-mail newsletters.
 */
class GetPreferencesRequest extends BaseRequest {
    private String userId;
    private UserPreferences preferences;

    GetPreferencesRequest(final Context context, final UserPreferences preferences, final String userId) {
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
            // parseJson throws an unchecked exception when "preferences" or any of its required
            // keys is missing.
            this.preferences.parseJson(response);
        }
        // The same instance is returned for any status, unchanged unless the status was 200.
        return this.preferences;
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
