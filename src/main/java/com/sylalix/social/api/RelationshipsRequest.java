/*
 * Sends a batch of follow, unfollow, block and unblock actions for a user and reads back the
 * updated relationship states. getRequestBody turns the Relationships action map into a
 * "relationships" array. It adds Facebook credentials when the auth provider is a FacebookAuth,
 * and tracking parameters when any action is a follow. A 200 reply is parsed into the same
 * Relationships object by parseResult, and a 400 reply can get a specific message through
 * handleError.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.error.ApiErrorType;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.BaseRequest;
import ymst.android.sylalix.facebook.AuthProvider;
import ymst.android.sylalix.facebook.FacebookAuth;
import ymst.android.sylalix.util.AppLog;

public class RelationshipsRequest extends BaseRequest {

    private Relationships relationships;
    private String userId;
    private AuthProvider accountProvider;

    public RelationshipsRequest(Context context,
            String userId, AuthProvider accountProvider,
            Relationships relationships) {
        super(context);
        this.userId = userId;
        this.relationships  = relationships;
        this.accountProvider = accountProvider;
    }

    /**
     * After the base handling, a 400 whose error type name maps to a RelationshipUpdateError gets
     * that entry's localized message. Other statuses and unknown names keep the message already
     * set.
     */
    @Override
    public ApiException handleError(ApiException e) {

        super.handleError(e);

        AppLog.logWarning(this.getRequestName());

        if (e.getErrorType() == ApiErrorType.HTTP_ERROR_RESPONSE) {
            final int status = e.getStatusCode();
            final String type = getErrorType();

            switch (status) {
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    RelationshipUpdateError error =
                        RelationshipUpdateError.fromName(type);
                    if (error != null) {
                        e.setErrorMessageResource(context, error.getMessageResourceId());
                    }
                    break;
            }
        }


        return e;
    }

    /**
     * Returns the constructor's Relationships instance filled from the JSON on 200, or null for
     * other statuses or when parsing throws; a null body still returns the instance unchanged.
     */
    public Relationships parseResult(int statusCode, JSONObject obj) {
        switch (statusCode) {
            case HttpURLConnection.HTTP_OK:
                try {
                    if (obj != null && relationships != null) {
                        relationships.parseJson(obj);
                    }
                    return relationships;
                } catch (JSONException e) {
                    AppLog.logError(e);
                }
                break;
        }
        return null;
    }

    @Override
    public String getPath() {
        return "/v2/users/" + userId + "/relationships";
    }

    @Override
    public boolean isExpectedStatus(int statusCode) {
        boolean result = false;

        switch (statusCode) {
            case HttpURLConnection.HTTP_OK:
                result = true;
                break;
        }

        return result;
    }

    @Override
    public Object parseResponse(int statusCode, JSONObject data) {
        return parseResult(statusCode, data);
    }

    @Override
    public JSONObject getRequestBody() throws JSONException {

        // Without a Relationships object the base class decides the body.
        if (relationships == null) {
            return super.getRequestBody();
        }

        Map<String, RelationshipAction> relationshipActionsMap = relationships.relationshipActions;

        // An empty action map produces no body at all.
        if (relationshipActionsMap.size() < 1) {
            return null;
        }

        JSONObject json = null;
        try {
            boolean following = false;

            Set<String> keys = relationshipActionsMap.keySet();
            json = new JSONObject();
            JSONArray array = new JSONArray();
            // Each entry becomes one object; for example, key "42" with UNFOLLOW gives
            // {"user_id":"42","action":"unfollow"}.
            for (String key : keys) {
                RelationshipAction action = relationshipActionsMap.get(key);

                switch (action) {
                    case FOLLOW:
                        following = true;
                        break;
                }

                JSONObject obj = new JSONObject();
                obj.put("user_id", key);
                obj.put("action", action.toString());

                array.put(obj);
            }
            json.put("relationships", array);

            // Only Facebook sessions attach a provider name and access token to the batch.
            if (accountProvider != null
                    && accountProvider instanceof FacebookAuth) {

                json.put("account_provider",
                        SocialProvider2.FACEBOOK.toString());
                json.put("account_access_token", accountProvider.getAccessToken());
            }

            // Tracking parameters are added once per request if at least one entry is FOLLOW,
            // however many there are.
            if (following) {
                addTrackingParams(json);
            }

        } catch (JSONException e) {
            // A JSON failure anywhere discards the partial body and returns null.
            AppLog.logError(e);
            json = null;
        }
        return json;
    }
}
