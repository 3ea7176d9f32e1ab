/*
 * Sends a JSON body that names Facebook as the provider, together with the access token given at
 * construction. A 200 is the only expected status, and parseResponse yields null, so callers learn
 * only success or failure.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.api.request.BaseRequest;

/**
 * Hands the server the Facebook access token, asked with publish permission, of the user's linked
 * Facebook account, so that the user's activity is published there. The answer's body is ignored.
 */
public class FacebookPublishRequest extends BaseRequest {
    private String accessToken;

    public FacebookPublishRequest(Context context, String accessToken) {
        super(context);
        this.accessToken = accessToken;
    }

    @Override
    public String getPath() {
        return "/v2/users/me/publish_actions";
    }

    @Override
    public boolean isExpectedStatus(int statusCode) {
        return statusCode == HttpURLConnection.HTTP_OK;
    }

    @Override
    public Void parseResponse(int statusCode, JSONObject response) {
        return null;
    }

    @Override
    public JSONObject getRequestBody() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("account_provider", SocialProvider2.FACEBOOK.toString());
        json.put("account_access_token", accessToken);
        return json;
    }
}
