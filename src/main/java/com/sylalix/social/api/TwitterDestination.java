/*
 * Twitter share target. It is built either from an OAuth token pair for sending or from a server
 * entry, which fills only the base id and status.
 */
package com.sylalix.social.api;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterDestination extends ShareDestination {
    final ShareDestinations owner;
    private String oauthToken;
    private String oauthTokenSecret;
    
    protected TwitterDestination(ShareDestinations owner, String oauthToken, String oauthTokenSecret) {
        super(owner);
        this.owner = owner;
        type = DestinationType.TWITTER;
        this.oauthToken = oauthToken;
        this.oauthTokenSecret = oauthTokenSecret;
    }
    
    public TwitterDestination(ShareDestinations owner, JSONObject json) {
        super(owner);
        this.owner = owner;
        type = DestinationType.TWITTER;
        this.parseJson(json);
    }
    
    @Override
    protected Object toJson() throws JSONException {
        return buildJson();
    }

    protected JSONObject buildJson() throws JSONException {
        JSONObject json = new JSONObject();
        // Yields "#twitter", the suffix that ShareDestinations matches when parsing.
        json.put("recipient", "#" + type.toString());
        // For an entry rebuilt from JSON these values are null, and org.json's put leaves them
        // out, so only the recipient remains.
        json.put("oauth_token", oauthToken);
        json.put("oauth_token_secret", oauthTokenSecret);
        
        return json;
    }
}
