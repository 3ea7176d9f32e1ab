package com.sylalix.social.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.api.request.ApiRequest;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.facebook.AuthProvider;
import ymst.android.sylalix.util.AppLog;

/**
 * Lists relationships between two users.
 */
public class Relationships extends RequestManager {
    Map<String, RelationshipAction> relationshipActions = new HashMap<String, RelationshipAction>();
    /**
     * Defaults to "me" when no user id is given.
     */
    private String userId = "me";
    private List<UserRelationship> relationships = new ArrayList<UserRelationship>();

    public Relationships() {}

    public Relationships(final String userId) {
        this.userId = userId;
    }

    /**
     * Asynchronously loads relationship data with current user's session.
     * @param context Application context
     * @param callback Callback invoked when request completes
     * @return Executed request object
     */
    public ApiRequest<Relationships> loadRelationships(final Context context, final ResponseCallback<Relationships> callback) {
        // A null site means the request uses the current user's session.
        return this.loadRelationships(context, null, callback);
    }

    /**
     * Asynchronously loads relationship data with site session.
     * @param context Application context
     * @param site Object containing the current web site session data
     * @param callback Callback invoked when request completes
     * @return Executed request object
     */
    public ApiRequest<Relationships> loadRelationships(Context context, AuthProvider site, ResponseCallback<Relationships> callback) {
        RelationshipsRequest request = new RelationshipsRequest(context, this.userId, site, this);
        ApiRequest<Relationships> apiRequest = this.newRequest(context, callback);
        apiRequest.execute(request);
        return apiRequest;
    }

    public void putAction(String userId, RelationshipAction action) {
        // Null or empty ids are ignored. The same id replaces the earlier action.
        if (userId == null || userId.length() < 1) {
            return;
        }
        this.relationshipActions.put(userId, action);
    }

    /**
     * A null obj throws NullPointerException. Without "relationships", the previous list stays.
     * Otherwise the list is cleared and refilled, skipping null entries.
     */
    protected void parseJson(JSONObject obj) throws JSONException {
        if (!obj.has("relationships")) {
            AppLog.logWarning("There is no relations data");
            return;
        }

        JSONArray array = obj.getJSONArray("relationships");
        int itemCount = array.length();
        this.relationships.clear();

        for (int i = 0; i < itemCount; i++) {
            if (!array.isNull(i)) {
                // Reuses the parameter variable for each array entry.
                obj = array.getJSONObject(i);
                this.relationships.add(new UserRelationship(obj));
            }
        }
    }

    /**
     * Returns the number of relationship actions between the owner user and other users.
     */
    public int getRelationshipCount() {
        // Counts the actions stored with putAction(), not the relationships loaded by parseJson().
        return this.relationshipActions.size();
    }

    /**
     * Returns the relationships loaded from the API.
     * @return Unmodifiable list of the loaded relationships
     */
    public List<UserRelationship> getRelationships() {
        // Read-only view of the live list, so later parses show through it.
        return Collections.unmodifiableList(this.relationships);
    }

    @Override
    public String toString() {
        if (this.relationships.size() < 1) {
            return "There is no relationship response";
        }

        return this.relationships.size() + " relationship response";
    }
}
