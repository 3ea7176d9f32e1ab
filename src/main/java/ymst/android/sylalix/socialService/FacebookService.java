/*
 * Manages the active Facebook SDK Session on behalf of one Activity. onCreate reuses an active
 * session, or else restores a saved one, migrates a token stored under the old preference key, or
 * builds an empty one. authorize replaces it with a freshly opened session asking for the
 * permissions of the chosen AuthRequestType. The SDK reports state changes to
 * SessionStatusCallback, which requests any missing permissions, keeps mStatus in step and
 * forwards it to the listener on the UI thread. Graph "me" queries fetch name, email and id and
 * write them to preferences.
 */
package ymst.android.sylalix.socialService;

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
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.util.ConnectivityUtils;
import ymst.android.sylalix.util.Log;

/**
 * Wraps the active Facebook SDK session for one activity. The owner must forward onCreate,
 * onStart, onStop, onSaveInstanceState and onActivityResult. User name, email and id are cached in
 * the "sylalix_pref" preferences, which TwitterService also uses.
 */
public class FacebookService implements AccountProviderInterface {
	public static final String KEY_NAME = "name";
	public static final String KEY_ID = "id";
	public static final String KEY_PICTURE = "picture";
	public static final String KEY_COVER = "cover";
	public static final String KEY_EMAIL = "email";
	private static final String FACEBOOK_EMAIL_PERMISSION = "email";
	public static final String KEY_FRIENDS = "friends";
	/**
	 * Only activity results carrying this request code are handed to the session in
	 * onActivityResult.
	 */
	public static final int FACEBOOK_AUTHORIZE_REQUEST = 64206;
	public static final String FACEBOOK_APP_PACKAGE_NAME = "com.facebook.katana";
	private static final String FACEBOOK_PUBLISH_PERMISSION = "publish_actions";
	private static final String FACEBOOK_USER_ABOUT_ME_PERMISSION = "user_about_me";
	private static final String FACEBOOK_USER_FRIEND_PERMISSION = "user_friends";
	private static final String API_PATH_ME = "me";

	// previous session key
	public static final String SP_OLD_FACEBOOK_TOKEN = "a";
	/**
	 * Removed together with the old token once convertFromOldSession has migrated it.
	 */
	public static final String SP_OLD_FACEBOOK_TOKEN_EXPIRES = "c";

	public enum AuthRequestType {
		READ_AND_PUBLISH_REQUEST,
		PUBLISH_REQUEST,
		READ_REQUEST;

		/**
		 * Returns a fixed-size list from Arrays.asList, so adding to it throws
		 * UnsupportedOperationException; openSession collects permissions in its own ArrayList
		 * instead. READ_AND_PUBLISH_REQUEST is the union of the other two lists.
		 */
		public List<String> getPermissionArray() {
			List<String> permissions = null;
			switch (this) {
			case PUBLISH_REQUEST:
				permissions = Arrays.asList(FACEBOOK_PUBLISH_PERMISSION);
				break;
			case READ_REQUEST:
				permissions = Arrays.asList(
						FACEBOOK_EMAIL_PERMISSION, FACEBOOK_USER_ABOUT_ME_PERMISSION,
						FACEBOOK_USER_FRIEND_PERMISSION);
				break;
			case READ_AND_PUBLISH_REQUEST:
				permissions = Arrays.asList(
						FACEBOOK_PUBLISH_PERMISSION,
						FACEBOOK_EMAIL_PERMISSION, FACEBOOK_USER_ABOUT_ME_PERMISSION,
						FACEBOOK_USER_FRIEND_PERMISSION);
				break;
			// Every constant has its own case, so no current value reaches this default or returns
			// null.
			default:
				break;
			}
			return permissions;
		}
	}

	/**
	 * Assigned only inside SessionStatusCallback: SESSION_CACHED for a loaded but unopened token,
	 * SESSION_OPENING while a permission request is pending, SESSION_OPENED once every permission
	 * of mAuthRequestType is granted.
	 */
	public enum FacebookStatus {
		NO_SESSION,
		SESSION_CACHED,
		SESSION_OPENING,
		SESSION_OPENED,
	}

	public interface OnFacebookStatusListener {
		public void onFacebookStatusChanged(FacebookStatus status);
	}
	private OnFacebookStatusListener mStatusListener;

	private class SessionStatusCallback implements Session.StatusCallback {

		@Override
		public void call(Session session, SessionState state, Exception exception) {
			Log.d("status callback state = " +  state.toString() + " " + String.valueOf(mAuthRequestType));
			if (exception != null) Log.e(exception);
			// A null request type, which the two-argument constructor accepts, falls back to
			// asking for both read and publish permissions.
			if (mAuthRequestType == null) {
				mAuthRequestType = FacebookService.AuthRequestType.READ_AND_PUBLISH_REQUEST;
			}
			if (session.isOpened()) {
				if (!hasPermissions(session, mAuthRequestType.getPermissionArray())) {
					// Example: with READ_AND_PUBLISH_REQUEST and only the read permissions
					// granted, the first pass (status not SESSION_OPENING) requests
					// publish_actions and sets SESSION_OPENING. Later callbacks are skipped until
					// one carries an exception or OPENED_TOKEN_UPDATED.
					switch (mStatus) {
					case SESSION_OPENING:
						// The pending request ends with an exception or an updated token; only
						// then is its result handled like any other open session below.
						if (exception == null && state != SessionState.OPENED_TOKEN_UPDATED) break;
					// Reached directly for any status other than SESSION_OPENING, or by falling
					// through from SESSION_OPENING once the pending request has finished.
					default:
						if (exception == null) {
							Log.d("request publish permission");
							mStatus = FacebookStatus.SESSION_OPENING;
							List<String> permissions = mAuthRequestType.getPermissionArray();
							Session.NewPermissionsRequest request = null;
							switch (mAuthRequestType) {
							case PUBLISH_REQUEST:
								request = new Session.NewPermissionsRequest(mActivity, permissions);
								session.requestNewPublishPermissions(request);
								break;
							case READ_REQUEST:
								request = new Session.NewPermissionsRequest(mActivity, permissions);
								session.requestNewReadPermissions(request);
								break;
							case READ_AND_PUBLISH_REQUEST:
								// Only one kind is requested per pass, publish first. If the read
								// permissions are still missing after that grant, the next
								// OPENED_TOKEN_UPDATED callback asks for them.
								List<String> readPermissions = AuthRequestType.READ_REQUEST.getPermissionArray();
								List<String> publishPermissions = AuthRequestType.PUBLISH_REQUEST.getPermissionArray();
								if (!hasPermissions(session, publishPermissions)) {
									request = new Session.NewPermissionsRequest(mActivity, publishPermissions);
									session.requestNewPublishPermissions(request);
								} else if(!hasPermissions(session, readPermissions)){
									request = new Session.NewPermissionsRequest(mActivity, readPermissions);
									session.requestNewReadPermissions(request);
								}
								break;
							default:
								break;
							}
						} else {
							Log.d("requested error " + exception.toString());
							// A failed permission request closes the session and clears the stored
							// name, email and id; the listener is still notified below with the
							// current mStatus.
							logout();
						}
						break;
					}
				} else {
					mStatus = FacebookStatus.SESSION_OPENED;
				}
			} else if (state == SessionState.CREATED_TOKEN_LOADED) {
				mStatus = FacebookStatus.SESSION_CACHED;
			} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
				// Clears the token and the stored profile before reporting NO_SESSION.
				logout();
				mStatus = FacebookStatus.NO_SESSION;
			} else {
				mStatus = FacebookStatus.NO_SESSION;
			}
			if (mStatusListener != null) {
				// The listener runs on the UI thread whatever thread the callback came from. It
				// reads mStatus when the Runnable executes, so it sees any change made before
				// then.
				mActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mStatusListener.onFacebookStatusChanged(mStatus);
					}
				});
			}
		}
	}

	private Activity mActivity;
	private Context mContext;

	/**
	 * The same instance is passed to restoreSession, to open requests, to the migrated session and
	 * to onStart/onStop, so addCallback and removeCallback act on it.
	 */
	private Session.StatusCallback mStatusCallback = new SessionStatusCallback();
	/**
	 * Set by the constructor and replaced by authorize; read by the status callback and by
	 * isConnected.
	 */
	private AuthRequestType mAuthRequestType;
	private SharedPreferences mSharedPreferences;
	private FacebookStatus mStatus = FacebookStatus.NO_SESSION;


	/**
	 * Keeps the application context for preferences and package lookups, and the Activity for
	 * building OpenRequest and NewPermissionsRequest.
	 */
	public FacebookService(Activity activity, AuthRequestType authRequestType) {
		mActivity = activity;
		mContext = activity.getApplicationContext();
		mSharedPreferences = mContext.getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE);
		mAuthRequestType = authRequestType;
	}

	public FacebookService(Activity activity) {
		this(activity, AuthRequestType.READ_AND_PUBLISH_REQUEST);
	}

	public void setOnFacebookStatusListener(OnFacebookStatusListener listener) {
		mStatusListener = listener;
	}

	public void onCreate(Bundle savedInstanceState) {
		onCreate(savedInstanceState, true);
	}

	/**
	 * Does nothing when a session is already active, so a recreated activity reuses it. Otherwise
	 * it tries, in order, the saved bundle, the old stored token, and finally an empty session. A
	 * cached token (CREATED_TOKEN_LOADED) is opened automatically only when openSession is true.
	 */
	public void onCreate(Bundle savedInstanceState, boolean openSession) {
		Log.trace();
		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(mContext, null, mStatusCallback, savedInstanceState);
			}
			if (session == null) {
				// Migration runs only when nothing was restored, and it opens the session itself
				// with the migrated token.
				session = convertFromOldSession();
				if (session == null) session = createSession();
			}
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED) && openSession) {
				openSession(session, mAuthRequestType);
			}
		}
	}

	public void onStart() {
		Log.trace();
		Session session = Session.getActiveSession();
		if (session != null) {
			// Paired with removeCallback in onStop, so this registration forwards state changes
			// only while the activity is started; callbacks passed to open requests are attached
			// separately.
			session.addCallback(mStatusCallback);
		}
	}

	public void onStop() {
		Log.trace();
		Session session = Session.getActiveSession();
		if (session != null) {
			session.removeCallback(mStatusCallback);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		Log.trace();
		Session session = Session.getActiveSession();
		Session.saveSession(session, outState);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.trace();
		// The session uses this result to complete a pending login or permission request.
		if (requestCode == FACEBOOK_AUTHORIZE_REQUEST) {
			Session session = Session.getActiveSession();
			if (session != null) {
				session.onActivityResult(mActivity, requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Builds an unopened session for the configured application id; callers decide whether to make
	 * it active and open it.
	 */
	private Session createSession() {
		Log.trace();
		Session.Builder builder = new Session.Builder(mContext);
		builder.setApplicationId("YOUR_FACEBOOK_APP_ID");
		Session session = builder.build();
		return session;
	}

	private void openSession(Session session, AuthRequestType authType) {
		openSession(session, authType, null);
	}

	/**
	 * With the Facebook app installed, READ and READ_AND_PUBLISH both open for read only, and the
	 * status callback later requests publish_actions. Without the app, the web login asks for
	 * every permission of the type at once. Example: READ_AND_PUBLISH_REQUEST asks openForRead for
	 * email, user_about_me and user_friends with the app installed; without it, it asks
	 * openForPublish for publish_actions plus those three.
	 */
	private void openSession(Session session, AuthRequestType authType, List<String> optionalReadPermissions) {
		Log.trace();
		Session.OpenRequest openRequest = new Session.OpenRequest(mActivity);
		openRequest.setCallback(mStatusCallback);
		List<String> permissions = new ArrayList<String>();
		if (isFacebookAppInstalled()) {
			switch (authType) {
			case PUBLISH_REQUEST:
				openRequest.setPermissions(authType.getPermissionArray());
				session.openForPublish(openRequest);
				break;
			case READ_AND_PUBLISH_REQUEST:
			case READ_REQUEST:
				permissions.addAll(AuthRequestType.READ_REQUEST.getPermissionArray());
				// Extra read permissions go after the standard three; an empty list is treated
				// like null.
				if (optionalReadPermissions != null && optionalReadPermissions.size() > 0) permissions.addAll(optionalReadPermissions);
				openRequest.setPermissions(permissions);
				session.openForRead(openRequest);
				break;
			default:
				break;
			}
		} else {
			// no suitable Facebook app: log in through the web dialog
			openRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
			permissions.addAll(authType.getPermissionArray());
			switch (authType) {
			case PUBLISH_REQUEST:
				openRequest.setPermissions(permissions);
				session.openForPublish(openRequest);
				break;
			case READ_AND_PUBLISH_REQUEST:
				if (optionalReadPermissions != null && optionalReadPermissions.size() > 0) permissions.addAll(optionalReadPermissions);
				openRequest.setPermissions(permissions);
				session.openForPublish(openRequest);
				break;
			case READ_REQUEST:
				if (optionalReadPermissions != null && optionalReadPermissions.size() > 0) permissions.addAll(optionalReadPermissions);
				openRequest.setPermissions(permissions);
				session.openForRead(openRequest);
				break;
			default:
				break;
			}
		}
	}

	public boolean authorize() {
		return authorize(mAuthRequestType);
	}

	public boolean authorize(AuthRequestType authRequestType) {
		return authorize(authRequestType, false);
	}

	/**
	 * Makes authRequestType the type used by the callback and isConnected from now on, even when
	 * offline. A new session replaces the active one when the current one is not open, lacks a
	 * permission, or force is set; otherwise nothing is requested. Returns true whenever the
	 * network was available and a session existed, whether or not login was started; the login
	 * outcome itself arrives through the status callback.
	 */
	public boolean authorize(AuthRequestType authRequestType, boolean force) {
		Log.d(authRequestType.toString());
		mAuthRequestType = authRequestType;
		boolean result = false;
		if (ConnectivityUtils.isAvailable(mContext)) {
			Session session = Session.getActiveSession();
			if (session == null) {
				Log.e("Facebook active session is null");
			} else {
				if (!session.isOpened() || !hasPermissions(session, authRequestType.getPermissionArray()) || force) {
					// A fresh session is built and made active before opening; the previous
					// session is not closed here.
					session = createSession();
					Session.setActiveSession(session);
					openSession(session, authRequestType);
				}
				result = true;
			}
		}
		return result;
	}

	/**
	 * Returns null when no session is active; the bundle carries the requests-dialog parameters,
	 * and showing the dialog is left to the caller.
	 */
	public WebDialog createAppRequestsDialog(Context context, Bundle bundle) {
		Session session = Session.getActiveSession();
		WebDialog dialog = null;
		if (session == null) {
			Log.e("Facebook active session is null");
		} else {
			WebDialog.RequestsDialogBuilder builder = new WebDialog.RequestsDialogBuilder(context, session, bundle);
			dialog = builder.build();
		}
		return dialog;
	}

	/**
	 * True for an empty list; returns false at the first missing permission.
	 */
	private boolean hasPermissions(Session session, List<String> permissionArray) {
		for (String perm : permissionArray) {
			if (!hasPermission(session, perm)) return false;
		}
		return true;
	}

	/**
	 * Clears the token only for an open session, but clears the stored name, email and id in every
	 * case; putString with null removes those keys.
	 */
	public void logout() {
		Log.trace();
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened() && !session.isClosed()) {
			session.closeAndClearTokenInformation();
		}

		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("fb_user_name", null);
		editor.putString("fb_user_email", null);
		editor.putString("fb_user_id", null);
		editor.commit();
	}

	/**
	 * @return whether the session is open and has the requested permissions
	 */
	public boolean isConnected() {
		Session session = Session.getActiveSession();
		// Checks against the last request type given to the constructor or authorize.
		return (session != null && session.isOpened()  && hasPermissions(session, mAuthRequestType.getPermissionArray()));
	}

	@Override
	public AccountProviderTokenType getTokenType() {
		return AccountProviderTokenType.ACESSS_TOKEN;
	}

	@Override
	public String getAccessToken() {
		Session session = Session.getActiveSession();
		if (session == null) return null;
		String token = session.getAccessToken();
		// An empty token is reported as null, so callers need to check only for null.
		if (token == null || token.length() < 1) return null;
		return token;
	}

	@Override
	public String getAccessTokenSecret() {
		// Facebook supplies one token only, matching the ACESSS_TOKEN type reported by
		// getTokenType.
		return null;
	}

	@Override
	public String getUserName() {
		// Written by queryUserInfo or setUserName; null before any query and after logout.
		String username = mSharedPreferences.getString("fb_user_name", null);
		return username;
	}

	public String getUserId() {
		String userid = mSharedPreferences.getString("fb_user_id", null);
		return userid;
	}

	public FacebookStatus getStatus() {
		return mStatus;
	}

	/**
	 * @return Session which loaded old session token
	 */
	private Session convertFromOldSession() {
		String token = mSharedPreferences.getString(SP_OLD_FACEBOOK_TOKEN, null);
		if (token == null) return null;
		
		Session	session = createSession();
		List<String> permissions = Arrays.asList(FACEBOOK_PUBLISH_PERMISSION);
		// The old token gets null expiry, refresh time and source, and is declared to hold only
		// publish_actions. Read permissions therefore count as missing until the status callback
		// requests them.
		AccessToken oldToken = AccessToken.createFromExistingAccessToken(token, null, null, null, permissions);
		session.open(oldToken, mStatusCallback);

		// Both old keys are removed after opening, so each stored token is migrated only once.
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.remove(SP_OLD_FACEBOOK_TOKEN);
		editor.remove(SP_OLD_FACEBOOK_TOKEN_EXPIRES);
		editor.commit();

		return session;
	}

	public boolean hasPublishPermission() {
		return hasPublishPermission(Session.getActiveSession());
	}

	/**
	 * Returns false for a null session or a null permission list.
	 */
	private boolean hasPublishPermission(Session session) {
		if (session != null) {
			List<String> permissions = session.getPermissions();
			if (permissions != null) {
				return permissions.contains(FACEBOOK_PUBLISH_PERMISSION);
			}
		}
		return false;
	}

	private boolean hasPermission(Session session, String permission) {
		if (session == null) return false;
		List<String> permissions = session.getPermissions();
		Log.d(permissions.toString() + " contains " + permission + " " + permissions.contains(permission));
		return permissions.contains(permission);
	}

	public boolean isFacebookAppInstalled() {
		boolean installed = false;
		PackageManager manager = mContext.getPackageManager();
		try {
			PackageInfo info = manager.getPackageInfo(FacebookService.FACEBOOK_APP_PACKAGE_NAME, 0);
			// A package below this versionCode counts as not installed, so openSession falls back
			// to the web login.
			if (info.versionCode >= 95039) installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			// not installed
		}
		return installed;
	}

	/**
	 * Fetches name, email and id of the current user and stores them.
	 * @return true if the user info was received
	 */
	public boolean queryUserInfo() {
		boolean result = false;
		if (ConnectivityUtils.isAvailable(mContext)) {
			Session session = Session.getActiveSession();
			if (session == null) return false;
			Bundle params = new Bundle();
			params.putString("fields", KEY_NAME + "," + KEY_EMAIL + "," + KEY_ID);
			Response res = Request.executeAndWait(new Request(session, API_PATH_ME, params, HttpMethod.GET));
			if (res != null) {
				Log.d(res.toString());
				GraphObject graphObject = res.getGraphObject();
				if (graphObject != null) {
					// A field absent from the response is stored as null, which removes that
					// preference key.
					setUserName((String) graphObject.getProperty(KEY_NAME));
					setUserEmail((String) graphObject.getProperty(KEY_EMAIL));
					setUserId((String) graphObject.getProperty(KEY_ID));
					result = true;
				}
			}
		}
		return result;
	}

	/**
	 * 
	 * @param fields service-specified field ids(KEY...)
	 * @return the received user info, or null
	 * @throws JSONException
	 */
	public JSONObject queryUserInfo(String... fields) throws JSONException {
		JSONObject object = null;
		if (ConnectivityUtils.isAvailable(mContext)) {
			Session session = Session.getActiveSession();
			if (session == null) return null;
			Bundle params = new Bundle();
			String param = "";
			// Example: fields ("name", "id") build ",name,id", and substring(1) sends "name,id".
			for (String field : fields) {
				param += "," + field;
			}
			params.putString("fields", param.substring(1));
			Response res = Request.executeAndWait(new Request(session, API_PATH_ME, params, HttpMethod.GET));
			if (res != null) {
				Log.d(res.toString());
				GraphObject graphObject = res.getGraphObject();
				if (graphObject != null) {
					object = graphObject.getInnerJSONObject();
					Log.d(graphObject.getInnerJSONObject().toString(2));
					setUserName((String) graphObject.getProperty(KEY_NAME));
					setUserEmail((String) graphObject.getProperty(KEY_EMAIL));
					setUserId((String) graphObject.getProperty(KEY_ID));
				}
			}
		}
		return object;
	}

	/**
	 * Commits synchronously and returns commit's result; a null email removes the key.
	 */
	public boolean setUserEmail(String email) {
		if (mSharedPreferences != null) {
			return mSharedPreferences.edit().putString("fb_user_email", email).commit();
		} else {
			return false;
		}
	}

	public boolean setUserName(String username) {
		if (mSharedPreferences != null) {
			return mSharedPreferences.edit().putString("fb_user_name", username).commit();
		} else {
			return false;
		}
	}

	public boolean setUserId(String id) {
		if (mSharedPreferences != null) {
			return mSharedPreferences.edit().putString("fb_user_id", id).commit();
		} else {
			return false;
		}
	}
}
