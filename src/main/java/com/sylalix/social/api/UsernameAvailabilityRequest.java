/*
 * Checks whether a username is free by reusing ScreenNameAvailabilityRequest for the request and
 * replacing only how the reply is read. parseAvailability turns a 200 with "is_available" true
 * into true, and a 200 with false into an ApiException carrying the taken-name message. Any other
 * status gives false.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.net.HttpURLConnection;

import org.json.JSONObject;

import com.sylalix.social.error.ApiException;
import ymst.android.sylalix.R;
import ymst.android.sylalix.util.AppLog;

final class UsernameAvailabilityRequest extends ScreenNameAvailabilityRequest {
    UsernameAvailabilityRequest(Context context, String username) {
        super(context, username);
    }

    @Override
    public Boolean parseAvailability(int statusCode, JSONObject obj) {
        try {
            AppLog.logInfo("StatusCode " + statusCode + " " + obj);

            if (statusCode == HttpURLConnection.HTTP_OK) {
                // getBoolean throws when the key is missing or not a boolean, and that exception
                // is rethrown unchanged below.
                boolean result = obj.getBoolean("is_available");
                if (!result) {
                    throw new ApiException(context, R.string.social_api_users_validate_username_already_taken_error);
                }
                return result;
            }

            return false;
        } catch (Exception e) {
            // The ApiException thrown above is also caught here and leaves unchanged, because
            // sneakyThrow rethrows without wrapping.
            throw sneakyThrow(e);
        }
    }

    @Override
    public Object parseResponse(int statusCode, JSONObject data) {
        return parseAvailability(statusCode, data);
    }

    // rethrows a checked exception unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
