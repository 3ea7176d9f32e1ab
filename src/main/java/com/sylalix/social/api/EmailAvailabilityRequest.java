/*
 * Checks whether an email address is free to register, and treats a 200 response with is_available
 * false as an error. Other statuses return false, and checked exceptions escape through
 * sneakyThrow without being declared.
 */
package com.sylalix.social.api;

import android.content.Context;

import org.json.JSONObject;

import com.sylalix.social.error.ApiException;

import ymst.android.sylalix.R;
import ymst.android.sylalix.util.AppLog;

final class EmailAvailabilityRequest extends EmailAddressValidationRequest {

    EmailAvailabilityRequest(Context context, String email) {
        super(context, email);
    }

    /**
     * 結果をLOGに出力する
     *
     * @param stausCode {@inheritDoc}
     * @param response {@inheritDoc}
     */
    @Override
    public Boolean parseResponse(int stausCode, JSONObject response) {
        try {
            AppLog.logInfo("StatusCode " + stausCode + " " + response);
            switch (stausCode) {
                case 200:
                    boolean isAvailable = response.getBoolean("is_available");
                    // 利用不可
                    if (!isAvailable) {
                        // A taken address is reported by throwing, not by returning false, so the
                        // caller gets an ApiException that carries the already-taken message.
                        throw new ApiException(context, R.string.social_api_users_validate_email_address_already_taken_error);
                    }
                    return isAvailable;
                default:
                    return false;
            }
        } catch (Exception e) {
            // JSONException と ApiException を宣言せずにそのまま投げる
            throw sneakyThrow(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The generic cast has no effect at runtime, so the original exception is rethrown
        // unchanged while the signature declares no checked type.
        throw (T) thrown;
    }

}
