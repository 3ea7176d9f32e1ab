/*
 * Sends the given photo id as the body to /v2/users/me/profile_board_containers and treats only
 * 201 Created as success. On success it parses the reply into a ProfileBoard and also stores it in
 * the owning manager's boards map under the board's id. A 400 failure whose error name matches a
 * ProfileBoardError gets that constant's localized message set on the exception.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.error.ApiErrorType;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.BaseRequest;

public class CreateProfileBoardRequest extends BaseRequest {
    /**
     * Manager whose boards map receives the created board and whose photo parser the new
     * ProfileBoard uses.
     */
    final ProfileBoardManager owner;

    public CreateProfileBoardRequest(final ProfileBoardManager owner, Context context, String photoId) {
        super(context);
        this.owner = owner;
        this.photoId = photoId;
    }

    private String photoId;

    @Override
    public boolean isExpectedStatus(int statusCode) {
        return statusCode == HttpURLConnection.HTTP_CREATED;
    }

    @Override
    public ApiException handleError(ApiException table) {
        super.handleError(table);
        if (table.getErrorType() == ApiErrorType.HTTP_ERROR_RESPONSE) {
            String errorName = this.getErrorType();
            // Only a 400 is mapped; a null or unknown error name leaves the exception's message as
            // the base handler left it.
            if (table.getStatusCode() == HttpURLConnection.HTTP_BAD_REQUEST) {
                ProfileBoardError profileBoardError = ProfileBoardError.fromName(errorName);
                if (profileBoardError != null) {
                    table.setErrorMessageResource(this.context, profileBoardError.getMessageResourceId());
                }
            }
        }
        return table;
    }

    public ProfileBoard parseCreatedBoard(int statusCode, JSONObject response) {
        ProfileBoard result = null;
        // Any status other than 201 returns null and leaves the map unchanged.
        if (statusCode == HttpURLConnection.HTTP_CREATED) {
            result = new ProfileBoard(this.owner, response);
            // Keyed by getId(), so a reply without an "id" key is stored under a null key, which
            // HashMap allows.
            this.owner.boards.put(result.getId(), result);
        }
        return result;
    }

    @Override
    public String getPath() {
        return "/v2/users/me/profile_board_containers";
    }

    @Override
    public Object parseResponse(int statusCode, JSONObject response) {
        return this.parseCreatedBoard(statusCode, response);
    }

    @Override
    public JSONObject getRequestBody() throws JSONException {
        JSONObject data = new JSONObject();
        data.put("photo_id", this.photoId);
        return data;
    }
}
