/*
 * Describes one GET of a page of comments for a photo, bound to the CommentList that receives
 * them. The public constructor checks the paging arguments, and getExtraParams turns them into
 * query values sorted newest first. On 200, isExpectedStatus copies the reported total onto the
 * holder, and handleResponse then appends the parsed page.
 */
package com.sylalix.social.api;

import android.content.Context;

import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.HttpMethod2;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

import ymst.android.sylalix.util.DateTimeUtils;

class CommentListRequest extends BaseRequest {

    private String photoId;
    private CommentList commentList;

    private int offset;
    private int count;
    /** この時刻より前に作成されたコメントを探す */
    private Date createdAtBefore;

    /**
     * Only used by the checked constructor below, which sets the paging fields.
     */
    private CommentListRequest(Context con, CommentList holder, String photoId) {
        super(con);
        this.commentList = holder;
        this.photoId = photoId;
    }

    CommentListRequest(Context con, CommentList holder, String photoId,
            int offset, int count, Date createdAtBefore) {
        this(con, holder, photoId);
        
        if(offset < 0) {
            throw new IllegalArgumentException("Illegal offset number " + offset);
        }
        
        if(count <= 0) {
            throw new IllegalArgumentException("Illegal count number " + count);
        }

        if(createdAtBefore == null) {
            throw new NullPointerException("date object is null");
        }
        
        this.offset = offset;
        this.count = count;
        this.createdAtBefore = createdAtBefore;
    }

    public CommentList handleResponse(int statusCode, JSONObject json) {
        switch (statusCode) {
        case HttpStatus.SC_OK:
            // Parses into a temporary list, so a page that fails midway leaves the holder's
            // comments untouched.
            CommentList cl = new CommentList(commentList.getPhotoId());
            cl.parseComments(json);
            // An empty page adds nothing; the holder is returned either way, and other status
            // codes return it unchanged.
            if(cl.getLoadedCount() > 0) {
                commentList.addComments(cl.getComments());
            }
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
        case HttpStatus.SC_OK:
            final int totalCount = getTotalCount();
            // A negative total from the base request leaves the holder's fallback to its loaded
            // count in place.
            if(totalCount >= 0) {
                commentList.setTotalCount(getTotalCount());
            }
            return true;
        }
        
        return false;
    }
    
    @Override
    public HttpMethod2 getMethod() {
        return HttpMethod2.GET;
    }

    @Override
    public Object parseResponse(int statusCode, JSONObject json) {
        return handleResponse(statusCode, json);
    }
    
    @Override
    public Map<String, String> getExtraParams() {
        Map<String, String> params = null;
        
        if(createdAtBefore != null) {
            // With offset 20 and count 10 this sends offset=20, count=10, the boundary from
            // formatIso8601, sort_by=created_at and sort_order=desc.
            params = new HashMap<String, String>(3);
            params.put("offset", Integer.toString(offset));
            params.put("count", Integer.toString(count));
            /* この時刻より前のコメントに絞る */
            params.put("created_at_lt", DateTimeUtils.formatIso8601(createdAtBefore));
            /* 作成日時の降順で取得する */
            params.put("sort_by", "created_at");
            params.put("sort_order", SortOrder.DESC.toString());
        }
        
        return params;
    }
}
