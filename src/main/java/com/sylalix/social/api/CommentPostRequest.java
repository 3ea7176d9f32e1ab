/*
 * Sends one new comment, or a reply, to a photo and merges the created comment into the bound
 * CommentList. The body is built from a fresh Comment holding only the text, so toJson emits just
 * "text", plus any extra fields such as in_reply_to_comment_id. Only status 201 counts as success.
 */
package com.sylalix.social.api;

import android.content.Context;

import com.sylalix.social.api.request.BaseRequest;

import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.util.AppLog;

/**
 * 付加情報 extraParams は返信コメントか否かで変化する。
 *
 */
class CommentPostRequest extends BaseRequest {

    private String photoId;
    private CommentList commentList;
    private Comment comment;
    
    private Map<String, String> extraParams;
    
    public CommentPostRequest(Context con, CommentList holder, String photoId,
            String message) {
        super(con);
        this.commentList = holder;
        this.photoId = photoId;
        
        this.comment = new Comment();
        // Runs the 1000-character check, so an over-long message throws before any request exists.
        comment.setText(message);
    }
    
    /** 返信コメントとして extraParamsがセットされる */
    public CommentPostRequest(Context con, CommentList holder, String photoId, String message, Map<String, String> extraParams) {
        this(con, holder, photoId, message);
        this.extraParams = extraParams;
    }

    public CommentList handleResponse(int statusCode, JSONObject json) {
        switch (statusCode) {
        case HttpStatus.SC_CREATED:
            // Appends the server's returned comment straight to the holder; other statuses leave
            // it unchanged.
            commentList.parseComments(json);
            break;
        }
        
        return commentList;
    }
    
    @Override
    public String getPath() {
        return CommentList.commentsPath(photoId);
    }
    
    @Override
    public boolean isExpectedStatus(int statusCode) {
        switch (statusCode) {
        case HttpStatus.SC_CREATED:
            return true;
        }
        
        return false;
    }

    @Override
    public Object parseResponse(int statusCode, JSONObject json) {
        return handleResponse(statusCode, json);
    }
    
    @Override
    public JSONObject getRequestBody() {
        JSONObject json = null;
        try {
            json = comment.toJson();
            if(extraParams != null) {
                Iterator<String> it = extraParams.keySet().iterator();
                while(it.hasNext()) {
                    String key = it.next();
                    // Extra keys are written after the text and replace any field of the same
                    // name.
                    json.put(key, extraParams.get(key));
                }
            }
        } catch (JSONException e) {
            AppLog.logError(e);
            // A build failure is logged and no body is returned.
            json = null;
        }
        
        return json;
    }
}
