/*
 * Issues a DELETE to one board's path under /v2/users/me/profile_board_containers and accepts only
 * 204 No Content. It then drops that board from the owner's boards map, ignores the reply body and
 * returns null.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONObject;

import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.HttpMethod2;

public class DeleteProfileBoardRequest extends BaseRequest {
    final ProfileBoardManager owner;

    public DeleteProfileBoardRequest(final ProfileBoardManager owner, final Context context, final String boardId) {
        super(context);
        this.owner = owner;
        this.boardId = boardId;
    }

    private Object boardId;

    @Override
    public boolean isExpectedStatus(int statusCode) {
        return statusCode == HttpURLConnection.HTTP_NO_CONTENT;
    }

    public Void removeBoard(int statusCode, JSONObject response) {
        // Removes by the id given to the constructor, whatever the status or body; an id not in
        // the map changes nothing.
        this.owner.boards.remove(this.boardId);
        return null;
    }

    @Override
    public String getPath() {
        return String.format(Locale.US, "/v2/users/me/profile_board_containers/%s", this.boardId);
    }

    @Override
    public Object parseResponse(int statusCode, JSONObject response) {
        return this.removeBoard(statusCode, response);
    }

    @Override
    public HttpMethod2 getMethod() {
        return HttpMethod2.DELETE;
    }
}
