/*
 * Collects share targets keyed by type, so it holds at most one Facebook entry and one Twitter
 * entry. Targets come from addFacebook and addTwitter or from server objects that list
 * "destinations". toJson serializes each target into one array.
 */
package com.sylalix.social.api;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.util.AppLog;

/**
 * 複数の投稿先を設定したい場合に使用。
 */
public class ShareDestinations extends RequestManager {
    
    protected Map<DestinationType, ShareDestination> destinations = new HashMap<DestinationType, ShareDestination>();
    
    public ShareDestinations() {
        
    }
    
    /**
     * Objects are parsed in order, so a later object's target of the same type replaces an earlier
     * one.
     */
    public ShareDestinations(JSONObject... jsons) throws JSONException {
        for(JSONObject j : jsons) {
            parseDestinations(j);
        }
    }

    public ShareDestination addFacebook(String accessToken) {
        // Replaces any Facebook target added before and returns the new one.
        destinations.put(DestinationType.FACEBOOK, new FacebookDestination(this, accessToken));
        return destinations.get(DestinationType.FACEBOOK);
    }
    
    public ShareDestination addTwitter(String oauthToken, String oauthTokenSecret) {
        destinations.put(DestinationType.TWITTER, new TwitterDestination(this, oauthToken, oauthTokenSecret));
        return destinations.get(DestinationType.TWITTER);
    }
    
    public JSONArray toJson() throws JSONException {
        // Array order follows HashMap iteration and is not fixed.
        Iterator<ShareDestination> values = destinations.values().iterator();
        JSONArray ds = new JSONArray();
        
        while(values.hasNext()) {
            ds.put(values.next().toJson());
        }
        
        return ds;
    }

    protected void parseDestinations(JSONObject json) throws JSONException {
        // An object without "destinations" adds nothing.
        if(json.has("destinations")) {
            JSONArray destinations = json.getJSONArray("destinations");
            AppLog.logDebug(destinations.toString(2));
            
            for(int i = 0; i < destinations.length(); i++) {
                JSONObject destination = destinations.getJSONObject(i);
                if(destination.has("recipient")) {
                    String recipient = destination.getString("recipient");
                    // Matches by suffix, so "#facebook" selects Facebook; entries with other
                    // recipients or no recipient are skipped.
                    if(recipient.endsWith(DestinationType.FACEBOOK.toString())) {
                        this.destinations.put(DestinationType.FACEBOOK, new FacebookDestination(this, destination));
                    }
                    else if(recipient.endsWith(DestinationType.TWITTER.toString())) {
                        this.destinations.put(DestinationType.TWITTER, new TwitterDestination(this, destination));
                    }
                }
            }
        }
    }
    
    public String toString() {
        String ret = "";
        try {
            // Pretty-prints with an indent of 2; on a JSON error the empty string is returned.
            return toJson().toString(2);
        } catch (JSONException e) {
        }
        
        return ret;
    }
}
