/*
 * Facebook share target. It is either created with an access token for sending or rebuilt from a
 * server entry, where only the base id and status are read.
 */
package com.sylalix.social.api;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookDestination extends ShareDestination {
    final ShareDestinations owner;
    private String accessToken;
    
    protected FacebookDestination(ShareDestinations owner, String accessToken) {
        super(owner);
        this.owner = owner;
        type = DestinationType.FACEBOOK;
        this.accessToken = accessToken;
    }
    
    public FacebookDestination(ShareDestinations owner, JSONObject json) {
        super(owner);
        this.owner = owner;
        type = DestinationType.FACEBOOK;
        this.parseJson(json);
    }

    @Override
    protected Object toJson() throws JSONException {
        return buildJson();
    }

    protected JSONObject buildJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Produces "#facebook" from the lowercase enum name.
        json.put("recipient", "#" + type.toString());
        // For an entry rebuilt from JSON the token is null, and org.json's put then leaves the key
        // out.
        json.put("access_token", accessToken);
        
        return json;
    }
}
