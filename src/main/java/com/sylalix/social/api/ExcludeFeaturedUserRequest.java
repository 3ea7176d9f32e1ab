/*
 * Sends a request to exclude one user from the featured-user list. The user ID is part of the
 * path, and only HTTP 200 counts as the expected status.
 */
package com.sylalix.social.api;

import android.content.Context;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

import com.sylalix.social.api.request.BaseRequest;

public class ExcludeFeaturedUserRequest extends BaseRequest {

    final MeRequest user;

    private String userId;

    public ExcludeFeaturedUserRequest(MeRequest user, Context context, String userId) {
        super(context);
        this.user = user;
        this.userId = userId;
    }

    @Override
    public String getPath() {
        // A null userId becomes the literal text "null" in this path.
        return "/v2/users/" + userId + "/exclude_featured_user";
    }

    @Override
    public Void parseResponse(int stausCode, JSONObject relationship) {
        // Nothing is read from the response body, so the result is always null.
        return null;
    }

    @Override
    public boolean isExpectedStatus(int statusCode) {
        switch (statusCode) {
            case HttpStatus.SC_OK:
                return true;
            default:
                return false;
        }
    }
}
