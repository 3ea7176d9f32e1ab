/*
 * Holds the comments of one photo and the server's total count, and starts fetch, post and reply
 * calls that write their results back into it. Each call builds a request object bound to this
 * list, files an ApiRequest with RequestManager so it can be cancelled on screen change, and runs
 * it. The request's response handler then appends the parsed comments here. Loaded comments only
 * accumulate until clearComments is called, so refetching without clearing adds the same entries
 * again.
 */
package com.sylalix.social.api;

import android.content.Context;

import com.sylalix.social.api.request.ApiRequest;
import com.sylalix.social.api.request.ResponseCallback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * フォトIDに紐づくコメントを保持する。
 * 
 * コメントの取得、投稿、返信の操作が可能である。
 */
public class CommentList extends RequestManager {
    
    private ArrayList<Comment> comments = new ArrayList<Comment>();;
    private String photoId;
    /**
     * -1 means the server has not reported a total yet.
     */
    private long totalCount = -1;
    
    public CommentList(String photoId) {
        this.photoId = photoId;
    }
    
    private void parseCommentArray(JSONArray ca) throws JSONException {
        if(ca != null) {
            for(int i = 0; i < ca.length(); i++) {
                Comment c = new Comment();
                c.parseJson(ca.getJSONObject(i));
                comments.add(c);
            }
        }
        else {
            throw new JSONException("Invalid json data.");
        }
    }
    
    static String commentsPath(String photoId) {
        // Shared by the list and post requests; for photo "42" this gives
        // "/v2/photos/42/comments".
        return "/v2/photos/" + photoId + "/comments";
    }
    
    public long getTotalCount() {
        // Falls back to the number loaded while no total is known: with -1 stored and 5 comments
        // loaded, this returns 5.
        return (totalCount < 0) ? getLoadedCount() : totalCount;
    }
    
    /**
     * コメントリストをフェッチする。
     * @param timeBoundary これより前に作成されたコメントだけを探す
     */
    public ApiRequest<CommentList> fetchComments(Context con, int offset, int count, Date timeBoundary, ResponseCallback<CommentList> handler) {
        // Built before the ApiRequest, so an invalid offset, count or null date throws here and no
        // request gets registered.
        CommentListRequest cmtReq = new CommentListRequest(con, this, getPhotoId(), offset, count, timeBoundary);
        ApiRequest<CommentList> ar = newRequest(con, handler);
        ar.execute(cmtReq);
        return ar;
    }
    
    public ApiRequest<CommentList> postComment(Context con, ResponseCallback<CommentList> handler, String message) {
        CommentPostRequest cmtReq = new CommentPostRequest(con, this, getPhotoId(), message);
        ApiRequest<CommentList> ar = newRequest(con, handler);
        ar.execute(cmtReq);
        return ar;
    }
    
    public ApiRequest<CommentList> postReply(Context con, String inReplyToCommentId, ResponseCallback<CommentList> handler, String message) {
        // An empty ID is rejected as well as null.
        if(inReplyToCommentId == null || inReplyToCommentId.length() < 1) {
            throw new IllegalArgumentException("inReplytTo is null");
        }
        
        HashMap<String, String> params = new HashMap<String, String>(1);
        // Sent as an extra body field beside the text, marking the post as a reply.
        params.put("in_reply_to_comment_id", inReplyToCommentId);
        CommentPostRequest cmtReq = new CommentPostRequest(con, this, getPhotoId(), message, params);
        ApiRequest<CommentList> ar = newRequest(con, handler);
        ar.execute(cmtReq);
        return ar;
    }
    
    protected void setTotalCount(long count) {
        totalCount = count;
    }
    
    public void copyFrom(CommentList cl) {
        if(cl != null) {
            // Copies the other list's effective total, which may be its loaded count, and appends
            // its comments without removing duplicates.
            setTotalCount(cl.getTotalCount());
            addComments(cl.getComments());
        }
    }
    
    protected void addComments(List<Comment> comments) {
        if(comments != null) {
            this.comments.addAll(comments);
        }
    }
    
    
    /**
     * コメント一覧、または単一コメントのJSONを読み込む。
     */
    protected void parseComments(JSONObject v) {
        try {
            if(v == null) {
                throw new NullPointerException("Json is null");
            }
            
            if(v.has("comments")) {
                // A "comments" array wins over a single "comment" when both keys are present.
                parseCommentArray(v.getJSONArray("comments"));
            }
            else if(v.has("comment")) {
                Comment c = new Comment();
                c.parseJson(v.getJSONObject("comment"));
                comments.add(c);
            }
            else {
                throw new JSONException("Invalid json data.");
            }
        } catch(JSONException e) {
            // Rethrows the checked JSONException unchecked, so callers see it without a throws
            // clause.
            throw sneakyThrow(e);
        }
    }
    
    public void clearComments() {
        comments.clear();
    }
    
    public List<Comment> getComments() {
        // Returns the internal list itself, so changes made through it affect this holder.
        return comments;
    }
    
    public int getCommentCount() {
        return comments.size();
    }
    
    protected int getLoadedCount() {
        return comments.size();
    }
    
    public String getPhotoId() {
        return photoId;
    }
    
    @Override
    public String toString() {
        String str = "";
        for(Comment c : comments) {
            str += c.toString() + "\n";
        }
        return str;
    }

    /** 検査例外を宣言せずにそのまま送出する */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // The unchecked cast does nothing at run time, so the original exception is thrown as it
        // is; the RuntimeException return type only lets callers write throw.
        throw (T) t;
    }
}
