/*
 * Keeps the process-wide OAuth token state in static fields and starts login, refresh and logout.
 * Each login or refresh method wraps the caller's callback in a class that registers the device
 * for GCM on success, builds a token request and runs it through a tracked ApiRequest.
 * getRefreshToken falls back to the preferences when the static copy is null. scheduleTokenRefresh
 * runs a silent refresh later on a daemon Timer.
 */
package com.sylalix.social.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.sylalix.social.api.request.ApiRequest;
import com.sylalix.social.api.request.BaseRequest;
import com.sylalix.social.api.request.Cache;
import com.sylalix.social.api.request.ResponseCallback;
import com.google.android.gcm.GCMRegistrar;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.StringUtils;

/**
 * Static holder of the current OAuth tokens, with login, refresh and logout helpers. Of the
 * tokens, only the refresh token is stored in the sylalix_pref preferences.
 */
public class SocialAccountManager extends RequestManager {
  /**
   * accessToken and tokenType are read together under tokenLock's read lock in
   * getAuthorizationHeader.
   */
  protected static String accessToken;
  protected static String tokenType;
  protected static String refreshToken;
  /**
   * Lifetime in seconds as logged by TokenRefreshCallback; logout resets it to 0.
   */
  protected static int expiresIn;

  protected static final ReentrantReadWriteLock tokenLock = new ReentrantReadWriteLock();

  /**
   * Created on the first schedule and reused for every later one.
   */
  protected static Timer refreshTimer;

  /**
   * The stored string is matched against each provider's lower-case name, so "twitter" gives
   * TWITTER, while a missing or unmatched value gives NONE.
   */
  public static SocialProvider getSavedProvider(Context context) {
    String saved = context
        .getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE)
          .getString("social_service_account_provider", null);

    for(SocialProvider sp: SocialProvider.values()) {
      if (sp.toString().equals(saved)) {
        return sp;
      }
    }

    return SocialProvider.NONE;
  }

  public static String getAuthorizationHeaderName() {
    return "Authorization";
  }

  /**
   * Writes the refresh token, then the provider name only when p is non-null, so a null p keeps
   * any provider saved before. A null refresh value removes that key, as SharedPreferences treats
   * putString with null.
   */
  protected static void saveTokens(Context context, SocialProvider p, String refresh) {
    SharedPreferences.Editor editor = context
        .getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE)
          .edit();

    editor.putString("social_service_refresh_token", refresh).commit();

    if (p != null) {
      editor.putString("social_service_account_provider", p.toString()).commit();
    }

  }

  /**
   * Returns null until both token type and access token are set; otherwise joins them with one
   * space and passes the result through StringUtils.capitalize.
   */
  public static String getAuthorizationHeader() {
    tokenLock.readLock().lock();
    try {
      if (tokenType == null || accessToken == null) {
        AppLog.logInfo(" returns null");
        return null;
      }
      String h = tokenType.concat(" ").concat(accessToken);
      h = StringUtils.capitalize(h);
      return h;
    } finally {
      tokenLock.readLock().unlock();
    }
  }

  public static String getRefreshToken(Context context) {
    // The static copy wins; only when it is null are the preferences read, and a null result there
    // leaves it null, so the next call reads again.
    if (refreshToken != null) return refreshToken;
    refreshToken = context
        .getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE)
          .getString("social_service_refresh_token", null);
    return refreshToken;
  }

  /**
   * timer is a delay in milliseconds; each call adds another task, and earlier tasks stay
   * scheduled.
   */
  static void scheduleTokenRefresh(Context context, long timer) {
    AppLog.logInfo("refreshAccessToken() will be called in "+timer+" ms");

    if (refreshTimer == null) {
      // A daemon thread, so the pending refresh does not keep the process alive.
      refreshTimer = new Timer("refresher", true);
    }

    refreshTimer.schedule(new TokenRefreshTask(context), timer);
  }

  /**
   * Clears the in-memory tokens and the request Cache, then removes the stored refresh token,
   * provider and two profile keys in one commit.
   */
  public static void logout(Context context) {
    // SocialAccountManagerが持っている変数の初期化もこのタイミングで。
    accessToken = null;
    tokenType = null;
    refreshToken = null;
    expiresIn = 0;
    Cache.clear();

    context
      .getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE)
        .edit()
          .remove("social_service_refresh_token")
          .remove("social_service_account_provider")
          .remove("social_service_id")
          .remove("social_screen_name")
          .commit();
  }

  /**
   * Only builds the request; the caller must execute it.
   */
  public static BaseRequest<Void> createRefreshRequest(Context context, String refreshToken2) {
    return new AccessTokenRequest(context, refreshToken2);
  }

  /**
   * TokenRefreshCallback only logs and toasts, and refreshAccessToken2 wraps it again so GCM
   * registration still runs on success.
   */
  static void refreshAccessTokenSilently(Context context, String refresh) {
    refreshAccessToken2(context, refresh, new TokenRefreshCallback(context));
  }

  /**
   * The caller's callback may be null, since the wrapper checks; the started request is returned
   * so the caller keeps a handle to it.
   */
  public static ApiRequest<Void> refreshAccessToken2(Context context, String refresh, ResponseCallback<Void> callback) {
    callback = new RefreshLoginCallback(callback, context);

    AccessTokenRequest req = new AccessTokenRequest(context, refresh);
    // The wrapper must replace callback before this call, so the tracked request reports to it and
    // GCM registration happens.
    ApiRequest<Void> apiRequest = SocialAccountManager.newTrackedRequest(context, callback);
    apiRequest.execute(req);
    return apiRequest;
  }

  /**
   * Same flow as refresh, but the request carries the Facebook access token.
   */
  public static ApiRequest<Void> loginWithFacebook(Context context, String fbAccessToken,
                                               ResponseCallback<Void> callback) {
    callback = new FacebookLoginCallback(callback, context);

    AccessTokenRequest req = new AccessTokenRequest(context, SocialProvider.FACEBOOK, fbAccessToken);
    ApiRequest<Void> apiRequest = SocialAccountManager.newTrackedRequest(context, callback);
    apiRequest.execute(req);
    return apiRequest;
  }

  /**
   * Twitter login sends both the OAuth token and its secret.
   */
  public static ApiRequest<Void> loginWithTwitter(Context context, String token, String tokenSecret,
                                               ResponseCallback<Void> callback) {
    callback = new TwitterLoginCallback(callback, context);

    AccessTokenRequest req = new AccessTokenRequest(context, SocialProvider.TWITTER, token, tokenSecret);
    ApiRequest<Void> apiRequest = SocialAccountManager.newTrackedRequest(context, callback);
    apiRequest.execute(req);
    return apiRequest;
  }


  /**
   * Uses PasswordTokenRequest rather than AccessTokenRequest.
   */
  public static ApiRequest<Void> loginWithPassword(Context context, String username, String password,
                                                   ResponseCallback<Void> callback) {
    callback = new PasswordLoginCallback(callback, context);

    PasswordTokenRequest req = new PasswordTokenRequest(context, username, password);
    ApiRequest<Void> apiRequest = SocialAccountManager.newTrackedRequest(context, callback);
    apiRequest.execute(req);
    return apiRequest;
  }


  /**
   * Does nothing when GCM has no id, null or empty; otherwise sends the id through
   * MeRequest.update with a null callback, so its outcome is not reported.
   */
  static void registerGcmDevice(final Context context) {
    String registrationId = GCMRegistrar.getRegistrationId(context);
    if (registrationId != null && registrationId.length() > 0) {
      Map<String, Object> gcm = new HashMap<String, Object>();
      gcm.put("gcm_registration_id", registrationId);
      MeRequest.update(context, gcm, null);
    }
  }

  @Override
  public String toString() {
    return null;
  }


}
