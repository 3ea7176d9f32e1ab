/*
 * Sends a PUT to one board's path with only a description in the body and accepts only 200 OK. It
 * replaces the board in the owner's boards map with one parsed from the reply, keyed by the id
 * found in that reply.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.HttpMethod2;

public class UpdateProfileBoardRequest extends BaseRequest {
    final ProfileBoardManager owner;

    public UpdateProfileBoardRequest(final ProfileBoardManager owner, final Context context, final String boardId, String description) {
        super(context);
        this.owner = owner;
        this.boardId = boardId;
        this.description = description;
    }

    private String boardId;
    private String description;

    @Override
    public boolean isExpectedStatus(int statusCode) {
        return statusCode == HttpURLConnection.HTTP_OK;
    }

    public ProfileBoard parseUpdatedBoard(int statusCode, JSONObject response) {
        ProfileBoard result = null;
        // The status code is not checked here, so any reply that reaches this method is parsed and
        // stored.
        result = new ProfileBoard(this.owner, response);
        this.owner.boards.put(result.getId(), result);
        return result;
    }

    @Override
    public String getPath() {
        return String.format(Locale.US, "/v2/users/me/profile_board_containers/%s", this.boardId);
    }

    @Override
    public Object parseResponse(int statusCode, JSONObject response) {
        return this.parseUpdatedBoard(statusCode, response);
    }

    @Override
    public JSONObject getRequestBody() throws JSONException {
        JSONObject data = new JSONObject();
        // JSONObject.put with a null value removes the key, so a null description leaves
        // "description" out of the body.
        data.put("description", this.description);
        return data;
    }

    @Override
    public HttpMethod2 getMethod() {
        return HttpMethod2.PUT;
    }
}
