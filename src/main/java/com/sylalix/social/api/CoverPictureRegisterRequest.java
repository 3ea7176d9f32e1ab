/*
 * Uploads a cover picture through the parent upload request, then stores the server's register key
 * in a map that the caller supplies.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class CoverPictureRegisterRequest extends FileUploadRequest {

    final Map registerKeys;

    CoverPictureRegisterRequest(UploadBatch option, Context context, UploadFile cover, Map registerKeys) {
        super(option, context, cover);
        this.registerKeys = registerKeys;
    }

    @Override
    public UploadBatch parseResponse(int statusCode, JSONObject response) throws JSONException {
        UploadBatch batch = super.parseResponse(statusCode, response);
        // Only the first register key is kept, and the caller's map is changed in place; an empty
        // key array throws ArrayIndexOutOfBoundsException here.
        registerKeys.put("cover_picture_register_key", batch.getRegisterKeys()[0]);
        return batch;
    }

}
