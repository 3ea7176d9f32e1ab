/*
 * Holds one profile board container parsed from an API reply: its id, linked photo id, creation
 * and update times, and description. The constructor parses at once and accepts either the bare
 * object or one wrapped under "profile_board_container". A null input leaves every field null. The
 * owner's photoParser extracts the photo id from the container, and getPhoto asks that same parser
 * for the photo by that id.
 */
package com.sylalix.social.api;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.util.DateTimeUtils;

public class ProfileBoard extends RequestManager {
    private String boardId;
    private String photoId;
    private Date createdAt;
    public Date getCreatedAt() {
        return this.createdAt;
    }

    private Date updatedAt;
    private String description;
    final ProfileBoardManager owner;
    public ProfileBoard(final ProfileBoardManager owner, final JSONObject obj) {
        this.owner = owner;
        this.parseJson(obj);
    }

    protected void parseJson(final JSONObject obj) {
        if (obj == null) {
            return;
        }
        try {
            JSONObject source = obj;
            String photoId;
            if (source.has("profile_board_container")) {
                source = source.getJSONObject("profile_board_container");
            }
            if (source.has("id")) {
                this.boardId = source.getString("id");
            }
            if (source.has("photo")) {
                // The whole container, not the "photo" sub-object, goes to the parser; a null
                // result keeps any photo id set earlier.
                photoId = this.owner.photoParser.parseSingle(source);
                if (photoId != null) {
                    this.photoId = photoId;
                }
            }
            if (source.has("created_at")) {
                this.createdAt = DateTimeUtils.parseIso8601(source.getString("created_at"));
            }
            if (source.has("updated_at")) {
                this.updatedAt = DateTimeUtils.parseIso8601(source.getString("updated_at"));
            }
            // isNull is true for a missing key as well as an explicit null, so both cases give an
            // empty description rather than null.
            if (source.isNull("description")) {
                this.description = "";
            } else {
                this.description = source.getString("description");
            }
        } catch (JSONException e) {
            // Propagates the parse error to the caller without declaring it.
            throw ProfileBoard.<RuntimeException>rethrowUnchecked(e);
        }
    }

    /**
     * Returns the description added to profile board.
     */
    public String getDescription() {
        return this.description;
    }

    /**
     * Returns profile board identifier.
     */
    public String getId() {
        return this.boardId;
    }

    /**
     * Returns the photo id.
     */
    public String getPhotoId() {
        return this.photoId;
    }

    public Photo getPhoto() {
        return this.owner.photoParser.getPhoto(this.photoId);
    }

    @Override
    public String toString() {
        return "Board " + this.boardId + " linked with photo " + this.photoId;
    }

    /**
     * Casting to the caller-chosen T lets a checked exception such as JSONException escape without
     * a throws clause. The method never returns; its RuntimeException return type only lets
     * callers write "throw" before the call.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable throwable) throws T {
        throw (T) throwable;
    }
}
