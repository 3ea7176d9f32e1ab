/*
 * Common part of a share target: its owning collection, its type, and the id and status read from
 * a server entry. Subclasses override toJson to build the outgoing object, and toString prints it.
 */
package com.sylalix.social.api;

import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.util.AppLog;

/**
 * 投稿先サービスごとの共通項目をまとめる基底クラス
 */
public class ShareDestination extends RequestManager {
    final ShareDestinations owner;
    protected DestinationType type;
    private String status;
    private String id;
    
    public ShareDestination(ShareDestinations owner) {
        this.owner = owner;
    }
    
    private void setStatus(String status) {
        this.status = status;
    }
    
    private void setId(String id) {
        this.id = id;
    }
    
    protected Object toJson() throws JSONException {
        return null;
    }
    
    protected void parseJson(JSONObject json) {
        // optString yields an empty string for a missing key, so parsing never fails here.
        setId(json.optString("id"));
        setStatus(json.optString("status"));
    }
    
    public String toString() {
        String str = null;
        try {
            str = toJson().toString();
        } catch (JSONException e) {
            // On a JSON error the failure is logged and null is returned.
            AppLog.logError(e);
        }
        
        return str;
    }
}
