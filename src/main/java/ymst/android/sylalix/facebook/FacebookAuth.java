/*
 * Wraps the Facebook SDK's single active Session to log a user in with a chosen PermissionRequest,
 * bring a session back after the activity restarts, and fetch the user's profile and keep it in
 * the sylalix_pref SharedPreferences. restoreSession picks the active session from a saved Bundle,
 * a stored token or a fresh session. login replaces the session and opens it with the native app
 * or the web dialog, depending on isFacebookAppInstalled. The shared statusCallback, a
 * SessionStatusCallbackHandler, then requests missing permissions and updates sessionState through
 * the package-visible fields here. Login results reach the session only through onActivityResult.
 */
package ymst.android.sylalix.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.util.AppConstants;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.NetworkUtils;

/**
 * Facebook 認証を行うための機能を提供します。
 */
public class FacebookAuth implements AuthProvider {
    /**
     * Added to the read permissions in openSession when login passes it in; the open started by
     * restoreSession passes null instead.
     */
    private static final List<String> optionalPermissions = Arrays.asList("user_birthday");
    /**
     * One handler instance is used for every open, restore and add or remove call, so
     * removeStatusCallback detaches exactly what addStatusCallback attached.
     */
    private Session.StatusCallback statusCallback = new SessionStatusCallbackHandler(this);
    private Context context;
    /**
     * Same file name that TwitterAuth uses; it holds the cached profile and the token that
     * restoreSavedSession reads.
     */
    private SharedPreferences prefs;
    /**
     * These fields are package-visible because SessionStatusCallbackHandler reads activity,
     * stateListener and permissionRequest, and writes sessionState and permissionRequest.
     */
    Activity activity;
    FacebookSessionState sessionState;
    SessionStateListener stateListener;
    PermissionRequest permissionRequest;

    /**
     * Facebook 認証オブジェクトを構築します。
     */
    public FacebookAuth(Activity activity) {
        // Defaults to asking for both read and publish permissions.
        this(activity, PermissionRequest.READ_AND_PUBLISH_REQUEST);
    }

    /**
     * Facebook 認証オブジェクトを構築します。
     *
     * @param activity Activity
     * @param access   アクセス権
     */
    public FacebookAuth(Activity activity, PermissionRequest access) {
        this.sessionState = FacebookSessionState.NO_SESSION;
        this.activity = activity;
        this.context = activity.getApplicationContext();
        // Mode 0 is Context.MODE_PRIVATE.
        this.prefs = context.getSharedPreferences("sylalix_pref", 0);
        this.permissionRequest = access;
    }

    /**
     * Facebook セッションを開始します。
     *
     * @param session Session オブジェクト
     * @param access  アクセス権
     */
    private void openSession(Session session, PermissionRequest access) {
        openSession(session, access, null);
    }

    /**
     * Opens the session for read or for publish, with native login when the Facebook app is usable
     * and the web dialog otherwise. With the app, READ_AND_PUBLISH_REQUEST opens for read only,
     * and the status callback requests publish_actions afterwards. Without the app, the whole list
     * goes into one publish open. A null or empty optionalPermissions adds nothing.
     */
    private void openSession(Session session, PermissionRequest access, List<String> optionalPermissions) {
        AppLog.flush();

        Session.OpenRequest req = new Session.OpenRequest(activity);
        req.setCallback(statusCallback);

        List<String> permissions = new ArrayList<String>();

        if (isFacebookAppInstalled()) {
            switch (access) {
                case PUBLISH_REQUEST:
                    req.setPermissions(access.getPermissions());
                    session.openForPublish(req);
                    break;
                case READ_AND_PUBLISH_REQUEST:
                case READ_REQUEST:
                    // Example: login(READ_AND_PUBLISH_REQUEST) with the app installed opens for
                    // read with [email, user_about_me, user_birthday].
                    permissions.addAll(PermissionRequest.READ_REQUEST.getPermissions());
                    if (optionalPermissions != null && optionalPermissions.size() > 0) {
                        permissions.addAll(optionalPermissions);
                    }
                    req.setPermissions(permissions);
                    session.openForRead(req);
                    break;
                default:
                    break;
            }
        } else {
            // SUPPRESS_SSO stops the SDK from trying single sign-on through the app, so login runs
            // in the web dialog.
            req.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
            permissions.addAll(access.getPermissions());

            switch (access) {
                case PUBLISH_REQUEST:
                    req.setPermissions(permissions);
                    session.openForPublish(req);
                    break;
                // Example: login(READ_AND_PUBLISH_REQUEST) without the app opens for publish with
                // [publish_actions, email, user_about_me, user_birthday].
                case READ_AND_PUBLISH_REQUEST:
                    if (optionalPermissions != null && optionalPermissions.size() > 0) {
                        permissions.addAll(optionalPermissions);
                    }
                    req.setPermissions(permissions);
                    session.openForPublish(req);
                    break;
                case READ_REQUEST:
                    if (optionalPermissions != null && optionalPermissions.size() > 0) {
                        permissions.addAll(optionalPermissions);
                    }
                    req.setPermissions(permissions);
                    session.openForRead(req);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * セッションが特定のアクセス権を保持しているかをチェックします。
     *
     * @param session    セッション
     * @param permission アクセス権
     * @return true: アクセス権あり false: アクセス権なし
     */
    private boolean hasPermission(Session session, String permission) {
        // A null session counts as holding no permissions.
        if (session == null) {
            return false;
        } else {
            List<String> permissions = session.getPermissions();
            AppLog.logInfo(permissions.toString() + " contains " + permission + " " + permissions.contains(permission));
            return permissions.contains(permission);
        }
    }

    /**
     * セッションが投稿権限を保持しているかをチェックします。
     *
     * @return true: アクセス権あり false: アクセス権なし
     */
    public boolean hasPublishPermission() {
        // Checks the SDK's current active session, not a session held by this object.
        return hasPermission(Session.getActiveSession(), "publish_actions");
    }

    /**
     * Stops at the first missing permission. An empty list gives true, even for a null session.
     */
    boolean hasAllPermissions(Session session, List<String> listOfPermissions) {
        for (String permission : listOfPermissions) {
            if (!hasPermission(session, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 新しいセッションを作成します。
     *
     * @return 新しい Session オブジェクト
     */
    private Session createSession() {
        // Each call builds a new, unopened session for AppConstants.appId and does not make it
        // active.
        AppLog.flush();
        Session.Builder builder = new Session.Builder(context);
        builder.setApplicationId(AppConstants.appId);
        return builder.build();
    }

    /**
     * 保存されている Session を復元します。
     *
     * @return Session オブジェクト
     */
    private Session restoreSavedSession() {
        // Returns null when key a holds nothing. Otherwise it wraps the stored token with
        // publish_actions as its only permission and opens it with statusCallback. It also removes
        // key c along with key a.
        Session session = null;
        String savedToken = prefs.getString("a", null);

        if (savedToken != null) {
            session = createSession();
            final List<String> permissions = Arrays.asList("publish_actions");
            AccessToken accessToken = AccessToken.createFromExistingAccessToken(savedToken, null, null, null, permissions);
            session.open(accessToken, statusCallback);
            // 保存済みのトークンは使用後に削除する
            SharedPreferences.Editor editor = prefs.edit();
            editor.remove("a");
            editor.remove("c");
            editor.commit();
        }
        return session;
    }

    /**
     * アクセストークンを取得します。
     *
     * @return アクセストークン文字列
     */
    @Override
    public String getAccessToken() {
        // An empty token is reported as null, just like a missing active session.
        String token = null;
        Session session = Session.getActiveSession();

        if (session != null) {
            token = session.getAccessToken();
            if (token == null || token.length() < 1) {
                token = null;
            }
        }
        return token;
    }

    /**
     * Facebook ユーザーのプロフィールを取得します。
     *
     * @return JSONObject
     * @throws org.json.JSONException JSON の処理に失敗した場合
     */
    public JSONObject fetchUserProfile(String... optionalFields) throws JSONException {
        // Runs the Graph API me request synchronously through executeAndWait, so it blocks the
        // calling thread.
        JSONObject jsonUser = null;

        // ネットワークの接続状態を確認
        if (!NetworkUtils.isNetworkAvailable(context)) {
            return null;
        }

        // アクティブセッションの取得
        Session session = Session.getActiveSession();

        if (session == null) {
            return null;
        }

        Bundle params = new Bundle();
        String fields = "name,email,id";
        // Extra fields go after the defaults. For example, fetchUserProfile("birthday") sends
        // fields=name,email,id,birthday, and no arguments sends only name,email,id.
        for (String s : optionalFields) {
            fields += "," + s;
        }
        params.putString("fields", fields);

        AppLog.logInfo(fields);

        Request request = new Request(session, "me", params, HttpMethod.GET);

        Response response = Request.executeAndWait(request);
        if (response != null) {
            AppLog.logInfo(response.toString());
            GraphObject result = response.getGraphObject();

            // Null is returned when offline, when no session is active, or when the response has
            // no graph object. Otherwise the profile is also cached through the three save
            // methods.
            if (result != null) {
                jsonUser = result.getInnerJSONObject();
                AppLog.logInfo(result.getInnerJSONObject().toString(2));
                // プロフィールを保存する
                saveUserName((String) result.getProperty("name"));
                saveEmail((String) result.getProperty("email"));
                saveUserId((String) result.getProperty("id"));
            }
        }

        return jsonUser;
    }

    /**
     * 認証ダイアログの応答を処理します。
     *
     * @param requestCode 認証ダイアログを識別するコード
     * @param resultCode  処理結果を表すコード
     * @param data        処理結果を保持する Intent
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.flush();
        // Only the SDK's login request code is passed on; any other result is ignored.
        if (requestCode == Session.DEFAULT_AUTHORIZE_ACTIVITY_CODE) {
            Session session = Session.getActiveSession();
            if (session != null) {
                session.onActivityResult(activity, requestCode, resultCode, data);
            }
        }
    }

    /**
     * Opens a cached token automatically.
     */
    public void restoreSession(Bundle savedInstanceState) {
        restoreSession(savedInstanceState, true);
    }

    /**
     * 状態を復元します。
     */
    public void restoreSession(Bundle savedInstanceState, boolean loginIfTokenLoaded) {
        // Does nothing when a session is already active. Otherwise it tries the saved Bundle, then
        // the token in preferences, then a new session, and makes the result active. It opens that
        // session with permissionRequest only when its state is CREATED_TOKEN_LOADED and
        // loginIfTokenLoaded is true.
        AppLog.flush();
        Session session = Session.getActiveSession();

        if (session == null) {
            if (savedInstanceState != null) {
                session = Session.restoreSession(context, null, statusCallback, savedInstanceState);
            }
            if (session == null) {
                session = restoreSavedSession();
                if (session == null) {
                    session = createSession();
                }
            }

            Session.setActiveSession(session);

            if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED) && loginIfTokenLoaded) {
                openSession(session, permissionRequest);
            }
        }
    }

    public void setStateListener(SessionStateListener listener) {
        this.stateListener = listener;
    }

    /**
     * ユーザーのメールアドレスを保存します。
     *
     * @param email メールアドレス
     * @return true: 成功 false: 失敗
     */
    public boolean saveEmail(String email) {
        if (prefs != null) {
            return prefs.edit().putString("fb_user_email", email).commit();
        } else {
            return false;
        }
    }

    /**
     * Facebook API にアクセスをするためのアクセストークンを取得します。
     *
     * @param permissions アクセス権
     * @return true:成功 false:失敗
     */
    public boolean login(PermissionRequest permissions) {
        return login(permissions, false);
    }

    /**
     * Facebook API にアクセスをするためのアクセストークンを取得します。
     *
     * @param permissions アクセス権
     * @param force       true:すでにアクセストークンを取得している場合でも新たに Facebook 認証を行う false:すでにアクセストークンを取得している場合は新たに Facebook 認証を行わない。
     * @return true:成功 false:失敗
     */
    public boolean login(PermissionRequest permissions, boolean force) {
        // The request becomes the new default even when this call then returns false.
        AppLog.logInfo(permissions.toString());
        permissionRequest = permissions;
        if (NetworkUtils.isNetworkAvailable(context)) {
            Session session = Session.getActiveSession();
            // restoreSession must have run first; with no active session this returns false.
            if (session == null) {
                AppLog.logWarning("Facebook active session is null");
                return false;
            } else {
                // A session that is closed, lacks any requested permission, or is overridden by
                // force is replaced by a fresh one. A session that already qualifies is kept. True
                // means an open was started or was not needed, not that login has finished.
                if (!session.isOpened() || !hasAllPermissions(session, permissions.getPermissions()) || force) {
                    session = createSession();
                    Session.setActiveSession(session);
                    openSession(session, permissions, optionalPermissions);
                }

                return true;
            }
        } else {
            return false;
        }
    }

    @Override
    public String getTokenSecret() {
        // Facebook gives a bearer token only, which matches ACESSS_TOKEN below.
        return null;
    }

    /**
     * Session ステータスを保存します。
     *
     * @param outState Session ステータスを保持するバンドル
     */
    public void saveSession(Bundle outState) {
        AppLog.flush();
        // Hands the active session, which may be null, to the SDK for storage in outState;
        // restoreSession reads it back from there.
        Session.saveSession(Session.getActiveSession(), outState);
    }

    /**
     * ユーザーの名前を保存します。
     *
     * @param name ユーザーの名前
     * @return true: 成功 false: 失敗
     */
    public boolean saveUserName(String name) {
        if (prefs != null) {
            return prefs.edit().putString("fb_user_name", name).commit();
        } else {
            return false;
        }
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.ACESSS_TOKEN;
    }

    /**
     * FacebookユーザーIDを保存します。
     *
     * @param id ユーザーID
     * @return true: 成功 false: 失敗
     */
    public boolean saveUserId(String id) {
        if (prefs != null) {
            return prefs.edit().putString("fb_user_id", id).commit();
        } else {
            return false;
        }
    }

    /**
     * 現在のセッションにステータスコールバックを追加します。
     */
    public void addStatusCallback() {
        AppLog.flush();
        Session session = Session.getActiveSession();
        if (session != null) {
            session.addCallback(statusCallback);
        }
    }

    /**
     * 現在のセッションからステータスコールバックを削除します。
     */
    public void removeStatusCallback() {
        AppLog.flush();
        Session session = Session.getActiveSession();
        if (session != null) {
            session.removeCallback(statusCallback);
        }
    }

    /**
     * Reuses the last request given to login or to the constructor.
     */
    public boolean loginWithDefault() {
        return login(permissionRequest);
    }

    /**
     * Facebook からログアウトします。
     */
    public void logout() {
        // Only an open session is closed and its token cleared. The cached profile values are set
        // to null in every case, and SharedPreferences then removes those keys.
        AppLog.flush();
        Session session = Session.getActiveSession();

        if (session != null && session.isOpened() && !session.isClosed()) {
            session.closeAndClearTokenInformation();
        }

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("fb_user_name", null);
        editor.putString("fb_user_email", null);
        editor.putString("fb_user_id", null);
        editor.commit();
    }

    /**
     * ログインしているかどうかを取得します。
     *
     * @return true: ログインしている false: ログインしていない
     */
    public boolean isLoggedIn() {
        // The check uses permissionRequest, so the answer can change after login is called with a
        // different request.
        Session session = Session.getActiveSession();
        return (session != null && session.isOpened() && hasAllPermissions(session, permissionRequest.getPermissions()));
    }

    /**
     * 保存された Facebook ユーザーの名前を取得します。
     *
     * @return ユーザーの名前
     */
    public String getSavedUserName() {
        return prefs.getString("fb_user_name", null);
    }

    /**
     * 保存されたFacebookユーザーIDを取得します。
     *
     * @return ユーザーID
     */
    public String getSavedUserId() {
        return prefs.getString("fb_user_id", null);
    }

    /**
     * Facebook app がインストールされているかを確認します。
     *
     * @return true Facebook app が存在する。 false Facebook app が存在しない。
     */
    public boolean isFacebookAppInstalled() {
        // False when the app is absent, which is the NameNotFoundException case, or when its
        // versionCode is below the threshold.
        boolean facebookAppFound = false;
        PackageManager pm = context.getPackageManager();

        try {
            PackageInfo packageInfo = pm.getPackageInfo("com.facebook.katana", 0);
            // 一定以上のバージョンの場合のみ利用可能とみなす
            if (packageInfo.versionCode >= 95039) {
                facebookAppFound = true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return facebookAppFound;
    }

    /**
     * ユーザーの情報を更新します。
     *
     * @return true 更新に成功した false 更新に失敗した
     */
    public boolean refreshUserInfo() {
        // ネットワークの接続状態を確認
        if (!NetworkUtils.isNetworkAvailable(context)) {
            // Returns false when offline, when no session is active, or when the response has no
            // graph object.
            return false;
        }

        // アクティブセッションの取得
        Session session = Session.getActiveSession();

        if (session == null) {
            return false;
        }

        Bundle params = new Bundle();
        params.putString("fields", "name,email,id");
        // Sends the same blocking me request as fetchUserProfile but without extra fields. True
        // means a profile arrived and was passed to the save methods.
        Request request = new Request(session, "me", params, HttpMethod.GET);

        Response response = Request.executeAndWait(request);
        if (response != null) {
            AppLog.logInfo(response.toString());
            GraphObject result = response.getGraphObject();

            if (result != null) {
                // プロフィールを保存する
                saveUserName((String) result.getProperty("name"));
                saveEmail((String) result.getProperty("email"));
                saveUserId((String) result.getProperty("id"));

                return true;
            }
        }
        return false;
    }
}
