/*
 * Gets OAuth access tokens for the REST API and keeps the refresh token in shared preferences.
 * Each public getTokenBy* method builds an action for a password, Facebook, Google, Twitter or
 * refresh-token grant. It wraps the caller's handler so that success also pushes the GCM
 * registration id, then runs the action in a RestApiActionTask. On a 200 response the action
 * writes the shared static token fields under the write lock, saves the refresh token and
 * schedules a timer task that refreshes again halfway through the token's lifetime, which repeats
 * the cycle. getAuthorizationHeaderValue reads the same fields under the read lock, and
 * loadCredential restarts the cycle from a stored refresh token.
 */
package com.sylalix.api.v2.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.sylalix.api.v2.model.exception.RestApiException;
import com.sylalix.api.v2.model.task.FileCacheManager;
import com.sylalix.api.v2.model.task.RestApiActionTask;
import com.sylalix.api.v2.model.task.RestApiBaseAction;
import com.sylalix.api.v2.model.task.RestApiEventHandler;
import com.google.android.gcm.GCMRegistrar;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.R;
import ymst.android.sylalix.util.Log;
import ymst.android.sylalix.util.StringUtils;
import ymst.android.sylalix.util.ToastUtils;

/**
 * All token state is held in static fields, so every instance and every action works on one shared
 * session.
 */
public class OAuth extends BaseModel {
	protected static final String API_TOKEN = "/v2/oauth/token";

	// request
	protected static final String CLIENT_ID_KEY = "client_id";
	protected static final String CLIENT_SECRET_KEY = "client_secret";
	protected static final String GRANT_TYPE_KEY = "grant_type";
	protected static final String USER_NAME_KEY = "username";				// emailAddressOrScreenName

	protected static final String ACCOUNT_PROVIDER_KEY = "account_provider";
	protected static final String ACCOUNT_ACCESS_TOKEN_KEY = "account_access_token";
	protected static final String ACCOUNT_OAUTH_TOKEN_KEY = "account_oauth_token";
	protected static final String ACCOUNT_OAUTH_TOKEN_SECRET_KEY = "account_oauth_token_secret";

	protected static final String CLIENT_ID_VALUE = "YOUR_CLIENT_ID";
	protected static final String CLIENT_SECRET_VALUE = "YOUR_CLIENT_SECRET";

	/**
	 * The lowercase names become the grant_type values "password" and "refresh_token".
	 */
	private enum GrantType {
		PASSWORD, REFRESH_TOKEN;
		public String toString() {
			return name().toLowerCase(Locale.US);
		}
	}

	/**
	 * The lowercase name is sent as account_provider and stored in preferences. NONE is what a
	 * plain password login saves, and prepare rejects it for the account-token action.
	 */
	public static enum AccountProvider {
		FACEBOOK, GOOGLE, TWITTER, NONE;
		public String toString() {
			return name().toLowerCase(Locale.US);
		}
	}

	/**
	 * Maps the error type the server sends with a 400 to a string resource, so handleException can
	 * replace the exception message with localized text.
	 */
	public static enum Error400 {
		INVALID_PASSWORD(R.string.social_api_oauth_error_400_invalid_password),
		INVALID_REFRESH_TOKEN(R.string.social_api_oauth_error_400_invalid_refresh_token),
		INVALID_CLIENT_CREDENTIAL(R.string.social_api_oauth_error_400_invalid_client_credential);

		private Error400(int resId) {
			mResId = resId;
		}

		public String toString() {
			return name().toLowerCase(Locale.US);
		}

		/**
		 * Matches case-insensitively against the lowercase names, so "INVALID_PASSWORD" and
		 * "invalid_password" both give INVALID_PASSWORD. It returns null for a null or unknown
		 * type, and callers then keep the message they already had.
		 */
		public static Error400 getErrorType(String type) {
			if (type != null) {
				for (Error400 error : Error400.values()) {
					if (type.equalsIgnoreCase(error.toString())) {
						return error;
					}
				}
			}
			return null;
		}

		public int getStringId() {
			return mResId;
		}

		private int mResId = -1;
	}

	/**
	 * Password grant: posts client credentials, username and password to the token endpoint
	 * without an Authorization header, because no token exists yet.
	 */
	protected static class GetTokenByPasswordAction extends RestApiBaseAction<Void> {
		public GetTokenByPasswordAction(Context context, String emailAddressOrScreenName, String password) {
			super(context);
			// Both credentials are trimmed. A null argument stays null, and prepare then fails
			// because the request field is missing.
			if (emailAddressOrScreenName != null) {
				mEmailAddressOrScreenName = emailAddressOrScreenName.trim();
			}
			if (password != null) {
				mPassword = password.trim();
			}
			mContext = context;
		}

		@Override
		public String getApi() {
			return API_TOKEN;
		}

		@Override
		public boolean needAuthorization() {
			return false;
		}

		/**
		 * Builds the request once only to check it; returning false tells the task not to send it.
		 */
		@Override
		public boolean prepare() {
			boolean result = true;
			try {
				verifyMissingFields(getRequestJson(), MANDATORY_FIELDS_IN_REQUEST, getTag() + " REQUEST");
			} catch (IllegalArgumentException iae) {
				Log.e(iae);
				result = false;
			}
			return result;
		}

		@Override
		public JSONObject getRequestJson() {
			final String PASSWORD_KEY = "password";

			JSONObject requestJson = new JSONObject();
			try {
				requestJson.put(CLIENT_ID_KEY, CLIENT_ID_VALUE);
				requestJson.put(CLIENT_SECRET_KEY, CLIENT_SECRET_VALUE);
				requestJson.put(GRANT_TYPE_KEY, GrantType.PASSWORD.toString());
				requestJson.put(USER_NAME_KEY, mEmailAddressOrScreenName);
				requestJson.put(PASSWORD_KEY, mPassword);
			} catch (JSONException je) {
				Log.e(je);
				requestJson = null;
			}

			return requestJson;
		}


		@Override
		public Void handleResponse(int statusCode, JSONObject response) throws JSONException {
			Log.trace();
			// The write lock keeps getAuthorizationHeaderValue from reading a token type that
			// belongs to a different access token.
			lock.writeLock().lock();
			try {
				Log.d("Status code : " + statusCode);
				if ((response == null) || (statusCode != 200)) {
					return null;
				}

				// getString and getInt throw JSONException when a key is absent. That exception
				// leaves this method only after the finally block has released the lock.
				mAccessToken = response.getString(ACCESS_TOKEN_KEY);
				mTokenType = response.getString(TOKEN_TYPE_KEY);
				mRefreshToken = response.getString(REFRESH_TOKEN_KEY);
				mExpirationPeriodInSeconds = response.getInt(EXPIRATION_PERIOD_KEY);

				verifyMissingFields(response, MANDATORY_FIELDS_IN_RESPONSE, getTag() + " RESPONSE");

				// Saves the provider as NONE, so getAccountProviderType reports a password login
				// later.
				saveCredential(mContext, AccountProvider.NONE, mRefreshToken);
				// Seconds times 500 gives milliseconds for half the lifetime. For example,
				// expires_in 3600 schedules the refresh after 1,800,000 ms, which is 30 minutes,
				// well before the token expires.
				scheduleRefreshToken(mContext, mExpirationPeriodInSeconds * 500);
				return null;
			} finally {
				// release the lock even when a field is missing from the response
				lock.writeLock().unlock();
			}
		}

		/**
		 * The super handler runs first. Only an HTTP error response with status 400 and a known
		 * error type gets a new localized message; every other case returns the exception as super
		 * left it.
		 */
		@Override
		public RestApiException handleException(RestApiException apie) {
			super.handleException(apie);

			Log.e(getTag());

			int errorCode = apie.getStatusErrorCode();
			if (apie.getErrorType() == RestApiException.ErrorType.HTTP_ERROR_RESPONSE) {
				String errorType = parseJsonErrorType();
				switch (errorCode) {
				case 400 :
					Error400 errorFound400 = Error400.getErrorType(errorType);
					if (errorFound400 != null) {
						apie.setLocalizedMessage(mContext, errorFound400.getStringId());
					}
					break;
				// TODO handle other errors; do we have to parse/handle errors?
				default:
					break;
				}
			}

			return apie;

		}

		private String mEmailAddressOrScreenName = null;
		private String mPassword = null;

		/**
		 * prepare checks these keys in the built request; "password" is spelled out because
		 * PASSWORD_KEY is local to getRequestJson.
		 */
		private final String[] MANDATORY_FIELDS_IN_REQUEST = {
				CLIENT_ID_KEY, CLIENT_SECRET_KEY, GRANT_TYPE_KEY, USER_NAME_KEY, "password"
		};
		private final String[] MANDATORY_FIELDS_IN_RESPONSE = {
				ACCESS_TOKEN_KEY, TOKEN_TYPE_KEY, REFRESH_TOKEN_KEY, EXPIRATION_PERIOD_KEY};
	}

	/**
	 * Handles two grants on one endpoint. A non-null provider sends a social-account token with
	 * grant_type "password", and a null provider sends a refresh_token grant.
	 */
	protected static class GetTokenByAnotherToken extends RestApiBaseAction<Void> {
		public GetTokenByAnotherToken(Context context, AccountProvider accountProvider, String requestToken) {
			super(context);
			mAccountProvider = accountProvider;
			mAccountAccessToken = requestToken;
		}

		public GetTokenByAnotherToken(Context context, AccountProvider accountProvider, String requestTokon, String tokenSecret) {
			super(context);
			mAccountProvider = accountProvider;
			mAccountAccessToken = requestTokon;
			mAccountAccessTokenSecret = tokenSecret;
		}

		/**
		 * Leaves mAccountProvider null, and that null is what selects the refresh-token grant in
		 * prepare, getRequestJson and handleResponse.
		 */
		public GetTokenByAnotherToken(Context context, String requestToken) {
			super(context);
			mRequestToken = requestToken;
		}

		@Override
		public String getApi() {
			return API_TOKEN;
		}

		@Override
		public boolean needAuthorization() {
			return false;
		}

		@Override
		public boolean prepare() {
			boolean result = false;
			try {
				if (mAccountProvider == null) {
					verifyMissingFields(getRequestJson(), MANDATORY_FIELDS_IN_REQUEST_BY_REFRESH_TOKEN, getTag() + " REQUEST BY REFRESH TOKEN");
				} else {
					switch (mAccountProvider) {
						case FACEBOOK:
						case GOOGLE:
							verifyMissingFields(getRequestJson(), MANDATORY_FIELDS_IN_REQUEST_BY_ACCOUNT_TOKEN, getTag() + " REQUEST BY ACCOUNT TOKEN");
							break;
						case TWITTER:
							verifyMissingFields(getRequestJson(), MANDATORY_FIELDS_IN_REQUEST_BY_OAUTH_TOKEN, getTag() + " REQUEST BY OAUTH TOKEN");
							break;
						// Only NONE reaches this branch. result is still false here, so the
						// request is never sent.
						default:
							Log.e("unkown account provider " + mAccountProvider.toString());
							return result;
					}
				}

				result = true;
			} catch (IllegalArgumentException iae) {
				Log.e(iae);
			}
			return result;
		}

		@Override
		public JSONObject getRequestJson() {
			JSONObject requestJson = new JSONObject();
			try {
				requestJson.put(CLIENT_ID_KEY, CLIENT_ID_VALUE);
				requestJson.put(CLIENT_SECRET_KEY, CLIENT_SECRET_VALUE);
				// The provider field chooses the request shape. Facebook and Google send one
				// access token, while Twitter sends an OAuth token with its secret.
				if (mAccountProvider == null) {
					requestJson.put(GRANT_TYPE_KEY, GrantType.REFRESH_TOKEN.toString());
					requestJson.put(REFRESH_TOKEN_KEY, mRequestToken);
				} else {
					requestJson.put(GRANT_TYPE_KEY, GrantType.PASSWORD.toString());
					switch (mAccountProvider) {
						case FACEBOOK:
						case GOOGLE:
							requestJson.put(ACCOUNT_PROVIDER_KEY, mAccountProvider.toString());
							requestJson.put(ACCOUNT_ACCESS_TOKEN_KEY, mAccountAccessToken);
							break;
						case TWITTER:
							requestJson.put(ACCOUNT_PROVIDER_KEY, mAccountProvider.toString());
							requestJson.put(ACCOUNT_OAUTH_TOKEN_KEY, mAccountAccessToken);
							requestJson.put(ACCOUNT_OAUTH_TOKEN_SECRET_KEY, mAccountAccessTokenSecret);
							break;
					}
				}
			} catch (JSONException je) {
				Log.e(je);
				requestJson = null;
			}

			return requestJson;
		}

		@Override
		public Void handleResponse(int statusCode, JSONObject response) {
			Log.trace();
			lock.writeLock().lock();

			Log.d("Status code : " + statusCode);
			// This early return comes before the try whose finally releases the lock, so it has to
			// unlock by itself.
			if ((response == null) || (statusCode != 200)) {
				// Unlocks here for the non-200 and null-response case. The lock must already be
				// held for the finally below to release it once.
				lock.writeLock().unlock();
				return null;
			}

			try {
				verifyMissingFields(response, MANDATORY_FIELDS_IN_RESPONSE, getTag() + " RESPONSE");

				mAccessToken = response.getString(ACCESS_TOKEN_KEY);
				mTokenType = response.getString(TOKEN_TYPE_KEY);
				mRefreshToken = response.getString(REFRESH_TOKEN_KEY);
				mExpirationPeriodInSeconds = response.getInt(EXPIRATION_PERIOD_KEY);

				// On the refresh path mAccountProvider is null, so saveCredential keeps the stored
				// provider and replaces only the refresh token.
				saveCredential(mContext, mAccountProvider, mRefreshToken);
				scheduleRefreshToken(mContext, mExpirationPeriodInSeconds * 500);
			} catch (JSONException jsone) {
				Log.e(jsone);
			} finally {
				lock.writeLock().unlock();
			}
			return null;
		}

		@Override
		public RestApiException handleException(RestApiException apie) {
			super.handleException(apie);

			Log.e(getTag());

			int errorCode = apie.getStatusErrorCode();
			if (apie.getErrorType() == RestApiException.ErrorType.HTTP_ERROR_RESPONSE) {
				String errorType = parseJsonErrorType();
				switch (errorCode) {
				case 400 :
					Error400 errorFound400 = Error400.getErrorType(errorType);
					if (errorFound400 != null) {
						apie.setLocalizedMessage(mContext, errorFound400.getStringId());
					}
					break;
				// TODO handle other errors; do we have to parse/handle errors?
				default:
					break;
				}
			}
			return apie;
		}

		private AccountProvider mAccountProvider = null;
		private String mAccountAccessToken = null;
		private String mAccountAccessTokenSecret = null;
		private String mRequestToken = null;

		private final String MANDATORY_FIELDS_IN_REQUEST_BY_REFRESH_TOKEN[] = {
				CLIENT_ID_KEY, CLIENT_SECRET_KEY, GRANT_TYPE_KEY, REFRESH_TOKEN_KEY
		};
		private final String MANDATORY_FIELDS_IN_REQUEST_BY_ACCOUNT_TOKEN[] = {
				CLIENT_ID_KEY, CLIENT_SECRET_KEY, GRANT_TYPE_KEY, ACCOUNT_PROVIDER_KEY, ACCOUNT_ACCESS_TOKEN_KEY
		};
		private final String MANDATORY_FIELDS_IN_REQUEST_BY_OAUTH_TOKEN[] = {
				CLIENT_ID_KEY, CLIENT_SECRET_KEY, GRANT_TYPE_KEY, ACCOUNT_PROVIDER_KEY,
				ACCOUNT_OAUTH_TOKEN_KEY, ACCOUNT_OAUTH_TOKEN_SECRET_KEY
		};
		private final String MANDATORY_FIELDS_IN_RESPONSE[] = {
				ACCESS_TOKEN_KEY, TOKEN_TYPE_KEY, REFRESH_TOKEN_KEY, EXPIRATION_PERIOD_KEY
		};
	}

	@Override
	protected Object toJson() throws JSONException {
		JSONObject obj = new JSONObject();
		obj.put(CLIENT_ID_KEY, CLIENT_ID_VALUE);
		return obj;
	}

	@Override
	protected void parseJson(JSONObject json) throws JSONException {

	}

	@Override
	public String toString() {
		return null;
	}

	@Override
	protected int getDataSize() {
		return 1;
	}

	/**
	 * Only a non-empty registration id is sent. The profile update runs with a null handler, so
	 * its outcome is not reported back to the caller.
	 */
	private static void updateGCMRegisterId(Context context) {
		String gcmHash = GCMRegistrar.getRegistrationId(context);
		if (gcmHash != null && gcmHash.length() > 0) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("gcm_registration_id", gcmHash);
			Users.updateMyProfile(context, params, null);
		}
	}

	/**
	 * The handler may be null; the wrapper checks it before each callback. The task is returned so
	 * the caller can keep a reference to it.
	 */
	public static RestApiActionTask<Void> getTokenByPassword(final Context context, String emailAddressOrScreenName, String password, final RestApiEventHandler<Void> handler) {
		RestApiEventHandler<Void> handlerWrapper = new RestApiEventHandler<Void>() {
			@Override
			public void onPrepare() {
				if (handler != null) {
					handler.onPrepare();
				}
			}

			@Override
			public void onSuccess(Void result) {
				updateGCMRegisterId(context);
				if (handler != null) {
					handler.onSuccess(result);
				}
			}

			@Override
			public void onCancelled() {
				if (handler != null) {
					handler.onCancelled();
				}
			}

			@Override
			public void onFailure(RestApiException exception) {
				if (handler != null) {
					handler.onFailure(exception);
				}
			}
		};
		GetTokenByPasswordAction action = new GetTokenByPasswordAction(context, emailAddressOrScreenName, password);
		RestApiActionTask<Void> task = getActionTaskInStaticMethod(context, handlerWrapper);
		task.execute(action);
		return task;
	}

	public static RestApiActionTask<Void> getTokenByFacebookOAuth(final Context context, String facebookAccessToken, final RestApiEventHandler<Void> handler) {
		RestApiEventHandler<Void> handlerWrapper = new RestApiEventHandler<Void>() {
			@Override
			public void onPrepare() {
				if (handler != null) {
					handler.onPrepare();
				}
			}

			@Override
			public void onSuccess(Void result) {
				updateGCMRegisterId(context);
				if (handler != null) {
					handler.onSuccess(result);
				}
			}

			@Override
			public void onCancelled() {
				if (handler != null) {
					handler.onCancelled();
				}
			}

			@Override
			public void onFailure(RestApiException exception) {
				if (handler != null) {
					handler.onFailure(exception);
				}
			}
		};
		// Uses the two-argument token constructor. The provider FACEBOOK selects the
		// account_access_token request shape.
		GetTokenByAnotherToken action = new GetTokenByAnotherToken(context, AccountProvider.FACEBOOK, facebookAccessToken);
		RestApiActionTask<Void> task = getActionTaskInStaticMethod(context, handlerWrapper);
		task.execute(action);
		return task;
	}

	public static RestApiActionTask<Void> getTokenByGoogleOAuth(final Context context, String googleAccessToken, final RestApiEventHandler<Void> handler) {
		RestApiEventHandler<Void> handlerWrapper = new RestApiEventHandler<Void>() {
			@Override
			public void onPrepare() {
				if (handler != null) {
					handler.onPrepare();
				}
			}

			@Override
			public void onSuccess(Void result) {
				updateGCMRegisterId(context);
				if (handler != null) {
					handler.onSuccess(result);
				}
			}

			@Override
			public void onCancelled() {
				if (handler != null) {
					handler.onCancelled();
				}
			}

			@Override
			public void onFailure(RestApiException exception) {
				if (handler != null) {
					handler.onFailure(exception);
				}
			}
		};
		GetTokenByAnotherToken action = new GetTokenByAnotherToken(context, AccountProvider.GOOGLE, googleAccessToken);
		RestApiActionTask<Void> task = getActionTaskInStaticMethod(context, handlerWrapper);
		task.execute(action);
		return task;
	}

	public static RestApiActionTask<Void> getTokenByTwitterOAuth(final Context context, String twitterOAuthToken, String twitterOAuthTokenSecret, final RestApiEventHandler<Void> handler) {
		RestApiEventHandler<Void> handlerWrapper = new RestApiEventHandler<Void>() {
			@Override
			public void onPrepare() {
				if (handler != null) {
					handler.onPrepare();
				}
			}

			@Override
			public void onSuccess(Void result) {
				updateGCMRegisterId(context);
				if (handler != null) {
					handler.onSuccess(result);
				}
			}

			@Override
			public void onCancelled() {
				if (handler != null) {
					handler.onCancelled();
				}
			}

			@Override
			public void onFailure(RestApiException exception) {
				if (handler != null) {
					handler.onFailure(exception);
				}
			}
		};
		// Twitter needs both the token and its secret, so it uses the four-argument constructor.
		GetTokenByAnotherToken action = new GetTokenByAnotherToken(context, AccountProvider.TWITTER, twitterOAuthToken, twitterOAuthTokenSecret);
		RestApiActionTask<Void> task = getActionTaskInStaticMethod(context, handlerWrapper);
		task.execute(action);
		return task;
	}

	public static RestApiActionTask<Void> getTokenByRefreshToken(final Context context, String refreshToken, final RestApiEventHandler<Void> handler) {
		RestApiEventHandler<Void> handlerWrapper = new RestApiEventHandler<Void>() {
			@Override
			public void onPrepare() {
				if (handler != null) {
					handler.onPrepare();
				}
			}

			@Override
			public void onSuccess(Void result) {
				updateGCMRegisterId(context);
				if (handler != null) {
					handler.onSuccess(result);
				}
			}

			@Override
			public void onCancelled() {
				if (handler != null) {
					handler.onCancelled();
				}
			}

			@Override
			public void onFailure(RestApiException exception) {
				if (handler != null) {
					handler.onFailure(exception);
				}
			}
		};
		GetTokenByAnotherToken action = new GetTokenByAnotherToken(context, refreshToken);
		RestApiActionTask<Void> task = getActionTaskInStaticMethod(context, handlerWrapper);
		task.execute(action);
		return task;
	}

	/**
	 * Returns the action without running it or wrapping a handler, so no GCM update happens. The
	 * caller decides how to execute it.
	 */
	public static RestApiBaseAction<Void> getActionToRefreshAccessToken(final Context context, String refreshToken) {
		return new GetTokenByAnotherToken(context, refreshToken);
	}

	public static String getAuthorizationHeaderKey() {
		return AUTHORIZATION_KEY;
	}

	public static String getAuthorizationHeaderValue() {
		// Every return path releases the read lock itself, because there is no try/finally here.
		lock.readLock().lock();

		if ((mTokenType == null) || (mAccessToken == null)) {
			Log.d(" returns null");
			lock.readLock().unlock();
			return null;
		}

		// For example, the token type "bearer" and the token "abc" give "bearer abc", which is
		// then passed through StringUtils.capitalize.
		String value = mTokenType + " " + mAccessToken;
		value = StringUtils.capitalize(value);

		lock.readLock().unlock();
		return value;
	}

	public static void loadCredential(Context context) {
		Log.trace();

		// getRefreshToken falls back to preferences. The second call below returns the value the
		// first call cached.
		if (getRefreshToken(context) == null) {
			// if refresh token not found, you need to call login to retrieve refresh token
			Log.e("valid refresh token not found");
			return;
		}

		// When an access token is already in memory, nothing is sent, and the existing timer
		// drives the next refresh.
		if (getAuthorizationHeaderValue() == null) {
			// valid refresh token exists, but no access token found
			refreshAccessToken(context, getRefreshToken(context));
		}
	}

	/**
	 * Goes through getTokenByRefreshToken, so a successful refresh also pushes the GCM id. A
	 * failure is shown to the user as a long toast.
	 */
	private static void refreshAccessToken(final Context context, String refreshToken) {

		RestApiEventHandler<Void> handlerWrapper = new RestApiEventHandler<Void>() {

			@Override
			public void onPrepare() {
				// nop
			}

			@Override
			public void onSuccess(Void result) {
				Log.d("access token expires in " + mExpirationPeriodInSeconds + " seconds.");
			}

			@Override
			public void onCancelled() {
				// nop
			}

			@Override
			public void onFailure(RestApiException exception) {
				Log.e(exception);
				ToastUtils.showToast(context, exception.getLocalizedMessage(), Toast.LENGTH_LONG);
			}
		};

		getTokenByRefreshToken(context, refreshToken, handlerWrapper);
	}

	private static void scheduleRefreshToken(final Context context, long scheduleInMs) {
		Log.d("refreshAccessToken() will be called in " + scheduleInMs + " ms");
		// The timer is created on first use as a daemon thread named "refresher". A single Timer
		// runs its tasks one after another on that thread.
		if (mTimer == null) {
			mTimer = new Timer(TIMER_ACCESS_TOKEN_REFRESHER, true);
		}
		// A one-shot task. Any further refresh is scheduled by the next successful handleResponse,
		// not by repeating this task.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// Reads the refresh token when the task runs, not when it is scheduled, so it
				// picks up the value saved by the most recent response.
				refreshAccessToken(context, OAuth.getRefreshToken(context));
			}
		}, scheduleInMs);
	}

	/**
	 * Caches the value from preferences in the static field. A null result is not cached, so later
	 * calls read preferences again until a token is saved.
	 */
	public static String getRefreshToken(Context context) {
		if (mRefreshToken != null) {
			return mRefreshToken;
		}
		// Mode 0 is Context.MODE_PRIVATE; this file and its key names must match saveCredential
		// and clearAccountInfo.
		SharedPreferences preferences = context.getSharedPreferences("sylalix_pref", 0);
		mRefreshToken = preferences.getString("social_service_refresh_token", null);
		return mRefreshToken;
	}

	public static AccountProvider getAccountProviderType(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("sylalix_pref", 0);
		// A missing key, or a name that matches none of the lowercase names exactly, leaves the
		// default NONE.
		String accountTypeName = preferences.getString("social_service_account_provider", null);
		AccountProvider accountType = AccountProvider.NONE;
		for(AccountProvider type: AccountProvider.values()) {
			if (type.toString().equals(accountTypeName)) {
				accountType = type;
				break;
			}
		}

		return accountType;
	}

	protected static void saveCredential(Context context, AccountProvider accountProvider, String refreshToken) {
		SharedPreferences preferences = context.getSharedPreferences("sylalix_pref", 0);
		// The refresh token and the provider are committed in two separate edits. A null provider
		// leaves the stored provider as it was.
		preferences.edit().putString("social_service_refresh_token", refreshToken).commit();
		if (accountProvider != null) {
			preferences.edit().putString("social_service_account_provider", accountProvider.toString()).commit();
		}
	}

	/**
	 * Resets the in-memory token fields without taking the lock. It also empties the file cache
	 * and removes the stored refresh token, provider, social id and screen name.
	 */
	public static void clearAccountInfo(Context context) {
		mAccessToken = null;
		mTokenType = null;
		mRefreshToken = null;
		mExpirationPeriodInSeconds = 0;

		FileCacheManager.clear();
		context.getSharedPreferences("sylalix_pref", 0).edit()
			.remove("social_service_refresh_token")
			.remove("social_service_account_provider")
			.remove("social_service_id")
			.remove("social_screen_name")
			.commit();
	}

	/**
	 * These fields are shared by all actions: handleResponse writes them and
	 * getAuthorizationHeaderValue reads them. mExpirationPeriodInSeconds drives the refresh delay.
	 */
	protected static String mAccessToken = null;
	protected static String mTokenType = null;
	protected static String mRefreshToken = null;
	protected static int mExpirationPeriodInSeconds = 0;

	protected static final String AUTHORIZATION_KEY = "Authorization";
	protected static final String ACCESS_TOKEN_KEY = "access_token";
	protected static final String TOKEN_TYPE_KEY = "token_type";
	protected static final String REFRESH_TOKEN_KEY = "refresh_token";
	protected static final String EXPIRATION_PERIOD_KEY = "expires_in";
	protected static final String SCOPE_KEY = "scope";

	protected static Timer mTimer = null;
	public static final String TIMER_ACCESS_TOKEN_REFRESHER = "refresher";

	/**
	 * Guards writes to the access-token fields in the actions against reads in
	 * getAuthorizationHeaderValue.
	 */
	protected static final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
}
