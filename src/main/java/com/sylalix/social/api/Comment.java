/*
 * Models one comment on a photo: its ID, text, creation time, optional reply target and the
 * posting user. parseJson fills it from a server object, accepting either the bare comment or one
 * wrapped under "comment", and fails with JSONException when required keys are missing. toJson
 * writes back only the fields that are set, which is how CommentPostRequest builds a post body
 * from a fresh comment that holds just the text.
 */
package com.sylalix.social.api;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.DateTimeUtils;

public class Comment extends RequestManager {
    
    private Date createdAt;
    private String text;
    private String id;
    
    /* 返信情報 */
    private String replyToCommentId;
    private String replyToUserId;
    private String replyToScreenName;
    
    /**
     * Parsed user data for the comment's author; getFirstUserEntry reads the first entry from it.
     */
    private MeRequest user;
    
    public Comment() {
        
    }

    private void setUser(MeRequest user) {
        this.user = user;
    }
    
    private void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }
    
    private void setId(String id) {
        this.id = id;
    }
    
    protected JSONObject toJson() throws JSONException {
        JSONObject obj = new JSONObject();
        if(id != null) {
            obj.put("id", id);
        }
        if(text != null) {
            obj.put("text", text);
        }
        if(createdAt != null) {
            obj.put("created_at", createdAt.getTime());
        }
        
        return obj;
    }
    
    public void setText(String text) {
        // The limit is 1000 characters and null is allowed. The check also runs on parsed data, so
        // an over-long server text makes parseJson fail.
        if(text != null && text.length() > 1000) {
            throw new IllegalArgumentException("too long string");
        }
        
        this.text = text;
    }
    
    protected void parseJson(JSONObject json) throws JSONException {
        if(json == null) {
            throw new NullPointerException("json is null");
        }
        
        if(json.has("comment")) {
            /* "comment" キーで包まれている場合は中身を使う */
            json = json.getJSONObject("comment");
        }
        
        // Collects every problem instead of stopping at the first, so all missing keys are logged
        // before a single JSONException is thrown.
        boolean hasException = false;
        try {
            if(json.has("id")) {
                setId(json.getString("id"));
            }
            else {
                AppLog.logWarning("key id not found");
                hasException = true;
            }
            
            if(json.has("text")) {
                // A present but null text is accepted and leaves text unset, while a missing key
                // counts as an error.
                if(!json.isNull("text")) {
                    setText(json.getString("text"));
                }
            }
            else {
                AppLog.logWarning("key text not found");
                hasException = true;
            }
            
            /* キーがあり null でない場合セット */
            if(json.has("in_reply_to_comment_id") && !json.isNull("in_reply_to_comment_id")) {
                replyToCommentId = json.getString("in_reply_to_comment_id");
            }
            if(json.has("in_reply_to_user_id") && !json.isNull("in_reply_to_user_id")) {
                replyToUserId = json.getString("in_reply_to_user_id");
            }
            if(json.has("in_reply_to_screen_name") && !json.isNull("in_reply_to_screen_name")) {
                replyToScreenName = json.getString("in_reply_to_screen_name");
            }

            // A missing created_at only logs a warning and does not fail the parse, so
            // getCreatedAt can return null.
            if(json.has("created_at")) {
                setCreatedAt(DateTimeUtils.parseIso8601(json.getString("created_at")));
            }
            else {
                AppLog.logWarning("key created_at not found");
            }
            
            if(json.has("user")) {
                MeRequest user = new MeRequest(json.getJSONObject("user"), true);
                setUser(user);
            }
            else {
                AppLog.logWarning("key user not found");
                hasException = true;
            }        
        }
        catch(IllegalArgumentException e) {
            AppLog.logError(e);
            hasException = true;
        }
        
        if(hasException) {
            throw new JSONException("Invalid json data.");
        }
    }
    
    public String getId() {
        return id;
    }
    
    public String getText() {
        return text;
    }
    
    public Date getCreatedAt() {
        return createdAt;
    }
    
    public User getFirstUserEntry() {
        // Returns null when no user was parsed or it holds no entries.
        if(user != null && user.getUserCount() >= 1) {
            return (User) user.getUsers().get(0);
        }
        else {
            return null;
        }
    }
    
    @Override
    public String toString() {
        return "comment: <id: " + id + ", text: " + text + ">";
    }
}
