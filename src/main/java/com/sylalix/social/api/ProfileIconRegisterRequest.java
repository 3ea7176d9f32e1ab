/*
 * Uploads a profile icon through the parent upload request, then stores the server's first
 * register key in a map that the caller supplies.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class ProfileIconRegisterRequest extends FileUploadRequest {

    final Map registerKeys;

    ProfileIconRegisterRequest(UploadBatch batch, Context context, UploadFile image, Map registerKeys) {
        super(batch, context, image);
        this.registerKeys = registerKeys;
    }

    @Override
    public UploadBatch parseResponse(int statusCode, JSONObject response) throws JSONException {
        UploadBatch batch = super.parseResponse(statusCode, response);
        // The key name "profile_icon_register_key" lets this entry sit in the same map as the
        // cover picture key without clashing.
        registerKeys.put("profile_icon_register_key", batch.getRegisterKeys()[0]);
        return batch;
    }

}
