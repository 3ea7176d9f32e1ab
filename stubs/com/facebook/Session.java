// Stand-in for the Facebook Android SDK 3.x's Session, which no registry serves here: a plain
// sign-in stand-in, with no Facebook server. As with the SDK, opening a session with no cached token
// starts the login screen (the stand-in LoginActivity) for a result, which the app hands to
// onActivityResult; a RESULT_OK signs in with the permissions asked for and the token that
// setLoginAccessToken gives (a null token makes sign-in and permission requests fail), and a
// cancelled result leaves the session closed. As with the SDK, the state changes reach the status
// callbacks through the main thread, and the token is kept in the app's preferences, so that a new
// session after a sign-in starts as CREATED_TOKEN_LOADED until it is closed and cleared.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

public class Session {
    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 64206;

    private static final String CACHE = "com.facebook.Session";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_PERMISSIONS = "permissions";
    private static final String KEY_STATE = "com.facebook.Session.state";
    private static final String KEY_APPLICATION_ID = "com.facebook.Session.applicationId";

    private static Session activeSession;
    private static String loginAccessToken = UUID.randomUUID().toString();

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static final class Builder {
        private final Context context;
        private String applicationId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Session build() {
            return new Session(context, applicationId);
        }
    }

    public static class OpenRequest {
        private final Activity activity;
        private StatusCallback callback;
        private List<String> permissions = new ArrayList<String>();

        public OpenRequest(Activity activity) {
            this.activity = activity;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }

        public OpenRequest setLoginBehavior(SessionLoginBehavior loginBehavior) {
            // There is no login screen to choose.
            return this;
        }
    }

    public static class NewPermissionsRequest {
        private final List<String> permissions;

        /**
         * The activity is ignored: unlike the SDK, which shows its login screen again to ask for
         * the permissions, this stub grants them at once in requestNewPermissions.
         */
        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }
    }

    private final SharedPreferences cache;
    private final String applicationId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<StatusCallback> callbacks = new ArrayList<StatusCallback>();
    private SessionState state;
    private String accessToken;
    private List<String> permissions = new ArrayList<String>();
    private OpenRequest pendingRequest;

    private Session(Context context, String applicationId) {
        this.applicationId = applicationId;
        cache = context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
        accessToken = cache.getString(KEY_TOKEN, null);
        if (accessToken == null) {
            state = SessionState.CREATED;
        } else {
            permissions.addAll(cache.getStringSet(KEY_PERMISSIONS, Collections.<String>emptySet()));
            state = SessionState.CREATED_TOKEN_LOADED;
        }
    }

    /**
     * The token that the next sign-ins on the login screen receive; null makes them, and requests
     * for new permissions, fail. For tests.
     */
    public static void setLoginAccessToken(String token) {
        loginAccessToken = token;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        if (session != null && bundle != null) {
            bundle.putString(KEY_APPLICATION_ID, session.applicationId);
            bundle.putString(KEY_STATE, session.state.name());
            bundle.putString(KEY_TOKEN, session.accessToken);
            bundle.putStringArrayList(KEY_PERMISSIONS, new ArrayList<String>(session.permissions));
        }
    }

    /**
     * Returns null when the bundle holds no session that saveSession stored.
     */
    public static Session restoreSession(Context context, TokenCachingStrategy cachingStrategy,
            StatusCallback callback, Bundle bundle) {
        // The cachingStrategy argument is ignored; the new session first reads the preferences
        // cache in its constructor, and then the bundle's values overwrite what it read.
        if (bundle == null || bundle.getString(KEY_STATE) == null) {
            return null;
        }
        Session session = new Session(context, bundle.getString(KEY_APPLICATION_ID));
        session.state = SessionState.valueOf(bundle.getString(KEY_STATE));
        session.accessToken = bundle.getString(KEY_TOKEN);
        session.permissions = new ArrayList<String>(bundle.getStringArrayList(KEY_PERMISSIONS));
        if (callback != null) {
            session.addCallback(callback);
        }
        return session;
    }

    public final boolean isOpened() {
        return state == SessionState.OPENED || state == SessionState.OPENED_TOKEN_UPDATED;
    }

    public final boolean isClosed() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public final SessionState getState() {
        return state;
    }

    public final String getAccessToken() {
        return accessToken;
    }

    public final List<String> getPermissions() {
        return new ArrayList<String>(permissions);
    }

    public final void openForRead(OpenRequest openRequest) {
        open(openRequest);
    }

    public final void openForPublish(OpenRequest openRequest) {
        open(openRequest);
    }

    /**
     * There is no state check here, unlike the SDK, which throws UnsupportedOperationException
     * when a session that is neither CREATED nor CREATED_TOKEN_LOADED is opened; here such a
     * session starts the login screen again.
     */
    private void open(OpenRequest openRequest) {
        if (openRequest.callback != null) {
            addCallback(openRequest.callback);
        }
        // A cached token opens without signing in again, with the permissions it was given.
        if (state == SessionState.CREATED_TOKEN_LOADED) {
            changeState(SessionState.OPENED, null);
        } else {
            pendingRequest = openRequest;
            openRequest.activity.startActivityForResult(new Intent(openRequest.activity, LoginActivity.class),
                    DEFAULT_AUTHORIZE_ACTIVITY_CODE);
        }
    }

    public final void open(AccessToken token, StatusCallback callback) {
        if (callback != null) {
            addCallback(callback);
        }
        accessToken = token.getToken();
        permissions = new ArrayList<String>(token.getPermissions());
        saveToken();
        changeState(SessionState.OPENED, null);
    }

    public final void requestNewReadPermissions(NewPermissionsRequest newPermissionsRequest) {
        requestNewPermissions(newPermissionsRequest);
    }

    public final void requestNewPublishPermissions(NewPermissionsRequest newPermissionsRequest) {
        requestNewPermissions(newPermissionsRequest);
    }

    /**
     * Nothing checks that the session is open, unlike the SDK, which throws
     * UnsupportedOperationException when new permissions are asked for a session that is not open.
     */
    private void requestNewPermissions(NewPermissionsRequest request) {
        // A refused request leaves the session open with what it had, and reports the failure.
        if (loginAccessToken == null) {
            changeState(state, new Exception("Facebook permission request failed"));
            return;
        }
        for (String permission : request.permissions) {
            if (!permissions.contains(permission)) {
                permissions.add(permission);
            }
        }
        saveToken();
        changeState(SessionState.OPENED_TOKEN_UPDATED, null);
    }

    /**
     * Takes the login screen's result for the open that started it; returns false for any other.
     */
    public final boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode,
            Intent data) {
        if (pendingRequest == null || requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
            return false;
        }
        OpenRequest request = pendingRequest;
        pendingRequest = null;
        // The returned Intent is ignored: success comes from resultCode and setLoginAccessToken,
        // unlike the SDK, which reads the login outcome from that data.
        if (resultCode != Activity.RESULT_OK) {
            changeState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Facebook login was cancelled"));
        } else if (loginAccessToken == null) {
            changeState(SessionState.CLOSED_LOGIN_FAILED, new Exception("Facebook login failed"));
        } else {
            accessToken = loginAccessToken;
            permissions = new ArrayList<String>(request.permissions);
            saveToken();
            changeState(SessionState.OPENED, null);
        }
        return true;
    }

    public final void closeAndClearTokenInformation() {
        accessToken = null;
        permissions = new ArrayList<String>();
        cache.edit().clear().commit();
        changeState(SessionState.CLOSED, null);
    }

    public final void addCallback(StatusCallback callback) {
        synchronized (callbacks) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }
    }

    public final void removeCallback(StatusCallback callback) {
        synchronized (callbacks) {
            callbacks.remove(callback);
        }
    }

    private void saveToken() {
        cache.edit().putString(KEY_TOKEN, accessToken)
                .putStringSet(KEY_PERMISSIONS, new HashSet<String>(permissions)).commit();
    }

    private void changeState(final SessionState newState, final Exception exception) {
        state = newState;
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<StatusCallback> targets;
                synchronized (callbacks) {
                    targets = new ArrayList<StatusCallback>(callbacks);
                }
                for (StatusCallback callback : targets) {
                    callback.call(Session.this, newState, exception);
                }
            }
        });
    }
}
