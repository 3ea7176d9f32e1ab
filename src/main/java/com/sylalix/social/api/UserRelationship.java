/*
 * Holds one user's relationship state read from JSON. Only strings that match FOLLOWING or
 * REQUESTED change the status; any other value, or a missing one, leaves it at NONE.
 */
package com.sylalix.social.api;

import org.json.JSONException;
import org.json.JSONObject;

public class UserRelationship extends RequestManager {

    private String userId;
    /**
     * Default kept when the reply gives no recognized status.
     */
    private RelationshipState status = RelationshipState.NONE;

    public UserRelationship(JSONObject obj) throws JSONException {
        parse(obj);
    }

    public String getUserId() {
        return userId;
    }

    protected void parse(JSONObject obj) throws JSONException {

        // Each key is checked with has first, so getString does not throw for absent keys.
        if (obj.has("user_id")) this.userId = obj.getString("user_id");
        if (obj.has("status")) {
            String s = obj.getString("status");
            if (RelationshipState.FOLLOWING.toString().equals(s)) {
                this.status = RelationshipState.FOLLOWING;
            } else

            if (RelationshipState.REQUESTED.toString().equals(s)) {
                this.status = RelationshipState.REQUESTED;
            }
        }
    }

    public RelationshipState getStatus() {
        return status;
    }

    @Override
    public String toString() {
        return userId + " status [" + status.toString() + "]";
    }
}
