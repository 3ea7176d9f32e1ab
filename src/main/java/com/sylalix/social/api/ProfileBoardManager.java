package com.sylalix.social.api;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.api.request.ApiRequest;
import com.sylalix.social.api.request.ResponseCallback;

/**
 * Allows to manage containers of favorite photos on user's profile.
 */
public class ProfileBoardManager extends RequestManager {
    /**
     * Boards are keyed by id, so a board with an id already stored replaces the earlier entry. A
     * board without an id is stored under a null key.
     */
    Map<String, ProfileBoard> boards = new HashMap<String, ProfileBoard>();
    /**
     * Shared with every ProfileBoard of this manager. It is used both to extract the photo id and
     * later to look up the Photo.
     */
    PhotoCollection photoParser = new PhotoCollection();

    /**
     * Does nothing when obj is null or has neither key. Existing boards are never cleared, so
     * entries accumulate across calls. The plural key wins if both are present.
     */
    protected void parseJson(JSONObject obj) throws JSONException {
        if (obj == null) {
            return;
        }
        String collectionKey;
        JSONArray collection;
        JSONObject boardItem;
        ProfileBoard board;
        boolean isCollection = false;
        
        if (obj.has("profile_board_containers")) {
            collectionKey = "profile_board_containers";
            isCollection = true;
        } else if (obj.has("profile_board_container")) {
            collectionKey = "profile_board_container";
        } else {
            return;
        }

        if (isCollection) {
            collection = obj.getJSONArray(collectionKey);

            for (int i = 0; i < collection.length(); i++) {
                boardItem = collection.getJSONObject(i);
                if (boardItem == null) {
                    continue;
                }
                board = new ProfileBoard(this, boardItem);
                this.boards.put(board.getId(), board);
            }
        } else {
            // The whole object is passed on, and ProfileBoard unwraps "profile_board_container"
            // itself.
            boardItem = obj;
            board = new ProfileBoard(this, boardItem);
            this.boards.put(board.getId(), board);
        }

    }

    /**
     * Returns the profile boards.
     * @return
     */
    public ProfileBoard[] getBoards() {
        // HashMap order is unspecified, so the array is in no particular order.
        return (this.boards == null) ? null : this.boards.values().toArray(new ProfileBoard[this.boards.size()]);
    }

    /**
     * Returns the number of profile boards.
     * @return
     */
    public int getBoardCount() {
        return (this.boards == null) ? 0 : this.boards.size();
    }

    /**
     * Creates and uploads the profile board for given photo.
     * @param context Application context
     * @param photoId Identifier of the photo that should be associated with the profile board
     * @param responseCallback Callback invoked when asynchronous request completes
     * @return Executed request object
     */
    public ApiRequest<ProfileBoard> createBoard(
            final Context context, final String photoId,
            final ResponseCallback<ProfileBoard> responseCallback) {
        // On a 201 response the request adds the new board to this manager's map.
        CreateProfileBoardRequest request = new CreateProfileBoardRequest(this, context, photoId);
        ApiRequest<ProfileBoard> apiRequest = this.newRequest(context, responseCallback);
        apiRequest.execute(request);
        return apiRequest;
    }

    /**
     * Updates the profile board on the API.
     * @param context Application context
     * @param boardId Identifier of the edited profile board
     * @param additionalInfo Description for the edited board
     * @param responseCallback Callback invoked when asynchronous request completes
     * @return Executed request object
     */
    public ApiRequest<ProfileBoard> updateBoard(
        final Context context,
        final String boardId,
        final String additionalInfo,
        final ResponseCallback<ProfileBoard> responseCallback) {
        UpdateProfileBoardRequest apiRequest = new UpdateProfileBoardRequest(this, context, boardId, additionalInfo);
        ApiRequest<ProfileBoard> request = this.newRequest(context, responseCallback);
        request.execute(apiRequest);
        return request;
    }

    /**
     * Deletes the board on the API and removes it from this manager's map when the response is
     * parsed. The callback receives null.
     */
    public ApiRequest<Void> deleteBoard(
            final Context context,
            final String boardId,
            final ResponseCallback<Void> responseCallback) {
        DeleteProfileBoardRequest apiRequest = new DeleteProfileBoardRequest(this, context, boardId);
        ApiRequest<Void> request = this.newRequest(context, responseCallback);
        request.execute(apiRequest);
        return request;
    }

    /**
     * Returns the number of stored profile board containers as text.
     */
    @Override
    public String toString() {
        return "Profile board containers " + this.boards.size();
    }
}
