package com.sylalix.social.api;

import android.content.Context;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.api.request.BaseRequest;

/**
 * Publishes a photo to the user's linked Facebook account. The answer's body is ignored.
 */
public class FacebookPublishRequest extends BaseRequest {
    private String itemId;

    public FacebookPublishRequest(Context context, String itemId) {
        super(context);
        this.itemId = itemId;
    }

    @Override
    public String getPath() {
        return "/v2/photos/" + itemId + "/publish";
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
        return json;
    }
}
