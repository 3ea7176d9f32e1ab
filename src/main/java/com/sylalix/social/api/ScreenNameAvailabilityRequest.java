package com.sylalix.social.api;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.HttpMethod2;

/**
 * Asks, before sign-up, whether a screen name is still free. The answer is
 * {"is_available": bool}, which parseAvailability reads.
 */
abstract class ScreenNameAvailabilityRequest extends BaseRequest {
    private String screenName;

    ScreenNameAvailabilityRequest(Context context, String screenName) {
        super(context);
        this.screenName = screenName;
    }

    public abstract Boolean parseAvailability(int statusCode, JSONObject obj);

    @Override
    public String getPath() {
        return "/v2/users/screen_name_availability";
    }

    @Override
    public HttpMethod2 getMethod() {
        return HttpMethod2.GET;
    }

    @Override
    public Map<String, String> getExtraParams() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("screen_name", screenName);
        return params;
    }

    @Override
    public boolean requiresAuth() {
        return false;
    }

    @Override
    public boolean isExpectedStatus(int statusCode) {
        return statusCode == HttpURLConnection.HTTP_OK;
    }
}
