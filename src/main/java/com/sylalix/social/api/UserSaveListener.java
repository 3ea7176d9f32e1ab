/*
 * Wraps another ResponseCallback so that a successful user fetch first saves the current user's
 * ID, screen name and following count to the "sylalix_pref" preferences, then passes the response
 * on. Cancellation, failure, preparation and the cached-response choice go straight to the wrapped
 * listener, and a null listener is allowed everywhere.
 */
package com.sylalix.social.api;

import android.content.Context;

import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.AppLog;

class UserSaveListener extends ResponseCallback {

    final MeRequest user;

    final ResponseCallback listener;

    final Context context;

    UserSaveListener(MeRequest user, ResponseCallback listener, Context context) {
        this.user = user;
        this.listener = listener;
        this.context = context;
    }

    public void saveUser(MeRequest me) {
        // The saved values come from MeRequest.getCurrentUser(), not from the me argument. When no
        // current user is set nothing is saved, but the listener is still notified.
        if (MeRequest.getCurrentUser() != null) {
            String userId = MeRequest.getCurrentUser().getUserId();
            String screenName = MeRequest.getCurrentUser().getScreenName();
            AppLog.logInfo("user id : " + userId);
            // commit() writes synchronously, so the preferences are stored before the listener
            // runs.
            context.getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE)
                    .edit()
                    .putString("social_service_id", userId)
                    .putString("social_screen_name", screenName)
                    .putInt("social_my_followings_count",
                            MeRequest.getCurrentUser().getFollowingsCount())
                    .commit();
        }
        if (listener != null) {
            listener.onSuccess(me);
        }
    }

    @Override
    public boolean needToReturnHttpResponseCachedOnConnectionError() {
        // Without a listener, this falls back to the base class default.
        return listener != null ?
                listener.needToReturnHttpResponseCachedOnConnectionError() :
                super.needToReturnHttpResponseCachedOnConnectionError();
    }

    @Override
    public void onCancelled() {
        if (listener != null) {
            listener.onCancelled();
        }
    }

    @Override
    public void onFailure(ApiException e) {
        if (listener != null) {
            listener.onFailure(e);
        }
    }

    @Override
    public void onPrepare() {
        if (listener != null) {
            listener.onPrepare();
        }
    }

    @Override
    public void onSuccess(Object response) {
        // The response is cast to MeRequest, so any other type throws ClassCastException before
        // anything is saved.
        saveUser((MeRequest) response);
    }

}
