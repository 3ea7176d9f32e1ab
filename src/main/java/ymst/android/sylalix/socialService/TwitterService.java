/*
 * Runs the Twitter OAuth flow through twitter4j. authorize wipes the stored credentials, fetches a
 * request token for mCallbackUrl and opens the authentication page. onNewIntent later exchanges
 * the returned verifier for an access token, stores it and caches the user's screen name and id.
 * ensureAccessToken copies the stored pair into fields on construction and after each write.
 * setCallBackUrl has to be called before authorize and onNewIntent, since both use that URL.
 */
package ymst.android.sylalix.socialService;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

import ymst.android.sylalix.util.ConnectivityUtils;
import ymst.android.sylalix.util.Log;

/**
 * Keeps the Twitter OAuth token and secret under keys "d" and "b" in "sylalix_pref". sTwitter is
 * static, so every instance shares one client and the access token set on it.
 */
public class TwitterService implements AccountProviderInterface {
	private static  Twitter sTwitter = null;
	private Context mContext;

	private String mCallbackUrl;

	private String mAccessToken;
	private String mAccessTokenSecret;
	private String mUserName;
	private String mUserId;

	private SharedPreferences mSharedPreferences;

	public TwitterService(Context context) {
		mContext = context;
		mSharedPreferences = context.getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE);
		ensureAccessToken();
	}

	public void setCallBackUrl(String callbackUrl) {
		mCallbackUrl = callbackUrl;
	}

	public void onNewIntent(Intent intent) {
		Uri uri = intent.getData();
		// An intent without data, or with a URI not starting with the callback URL, is only
		// logged.
		if (uri != null && uri.toString().startsWith(mCallbackUrl)) {
			AccessToken accessToken = null;
			try {
				String verifier = uri.getQueryParameter("oauth_verifier");
				if (verifier != null) {
					// The verifier-only overload uses the request token kept on the shared client
					// by authorize, so sTwitter must not be reset between the two steps.
					accessToken = getTwitterInstance().getOAuthAccessToken(verifier);
				}
			} catch (Exception e) {
				Log.e(e);
			}
			if (accessToken != null) {
				updateSharedPreferences(accessToken.getToken(), accessToken.getTokenSecret());
				queryUserInformation();
			} else {
				Log.e("Failed to get access token from Twitter.");
			}
		} else {
			Log.e("Failed to get data from Twitter.");
		}
	}

	/**
	 * Returns false without any network call when offline. Otherwise the stored credentials and
	 * cached user are wiped, and the client is rebuilt so it carries no old access token. Any
	 * failure is logged and rethrown as TwitterException, and true means only that the
	 * authentication page was launched.
	 */
	public boolean authorize() throws TwitterException {
		boolean result = ConnectivityUtils.isAvailable(mContext);
		try {
			if (result) {
				updateSharedPreferences(null, null, null, null);
				sTwitter = null;
				RequestToken requestToken = getTwitterInstance().getOAuthRequestToken(mCallbackUrl);
				if (requestToken == null) {
					throw new TwitterException("twitter authorization failed. request token is null");
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(requestToken.getAuthenticationURL()));
					mContext.startActivity(intent);
					result = true;
				}
			}
		} catch (TwitterException e) {
			Log.e(e);
			throw e;
		} catch (Exception e) {
			Log.e(e);
			throw new TwitterException("twitter authorization failed", e);
		}
		return result;
	}

	/**
	 * Clears only local state: stored and cached credentials, user fields and the shared client.
	 */
	public boolean logout() {
		updateSharedPreferences(null, null, null, null);
		sTwitter = null;
		return true;
	}
	/**
	 * Reads the fields, which ensureAccessToken refreshes from preferences; writes made by another
	 * instance are seen only after refresh().
	 */
	public boolean hasToken() {
		return (mAccessToken != null && mAccessTokenSecret != null);
	}

	@Override
	public AccountProviderTokenType getTokenType() {
		return AccountProviderTokenType.TOKEN_AND_SECRET;
	}

	@Override
	public String getAccessToken() {
		return mAccessToken;
	}

	@Override
	public String getAccessTokenSecret() {
		return mAccessTokenSecret;
	}

	@Override
	public String getUserName() {
		// The in-memory value takes precedence; queryUserInformation sets it, and authorize and
		// logout clear it.
		String name = mUserName != null ? mUserName
				: mSharedPreferences.getString("tw_user_name", null);
		return name;
	}

	public String getUserId() {
		String id = mUserId != null ? mUserId
				: mSharedPreferences.getString("tw_user_id", null);
		return id;
	}

	/**
	 * Each call issues a showUser request for the cached screen name, fetching that name first if
	 * it is unknown; a TwitterException from the lookup propagates.
	 */
	public String getProfileImageUrl() throws TwitterException {
		if (mUserName == null) queryUserInformation();
		User me = getTwitterInstance().showUser(mUserName);
		return me.getBiggerProfileImageURLHttps();
	}

	public String getProfileBannerUrl() throws TwitterException {
		if (mUserName == null) queryUserInformation();
		User me = getTwitterInstance().showUser(mUserName);
		return me.getProfileBannerURL();
	}

	public String getName() throws TwitterException {
		if (mUserName == null) queryUserInformation();
		User me = getTwitterInstance().showUser(mUserName);
		return me.getName();
	}

	public void refresh() {
		ensureAccessToken();
	}

	/**
	 * getScreenName and getId may call the API. Errors, including twitter4j's
	 * IllegalStateException when no access token is set, are logged, and nothing is written to
	 * preferences.
	 */
	public void queryUserInformation() {
		ensureAccessToken();	
		try {
			SharedPreferences.Editor editor = mSharedPreferences.edit();
			mUserName = getTwitterInstance().getScreenName();
			mUserId = String.valueOf(getTwitterInstance().getId());
			editor.putString("tw_user_name", mUserName)
			.putString("tw_user_id", mUserId).commit();
		} catch (IllegalStateException e) {
			Log.e(e);
		} catch (TwitterException e) {
			Log.e(e);
		}
	}

	/**
	 * Lazily builds the shared client from the stored credentials. Once built, it keeps its access
	 * token until sTwitter is reset, even if the preferences change.
	 */
	private Twitter getTwitterInstance() {
		if (sTwitter == null) {
			ensureAccessToken();
			Twitter twitter = new TwitterFactory().getInstance();
			twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
			if (hasToken()) {
				twitter.setOAuthAccessToken(new AccessToken(mAccessToken, mAccessTokenSecret));
			}
			sTwitter = twitter;
		}
		return sTwitter;
	}

	/**
	 * Writes only the token pair, leaving the cached user fields as they are, then reloads the
	 * fields.
	 */
	private void updateSharedPreferences(String token, String secret) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("d", token);
		editor.putString("b", secret);
		editor.commit();
		ensureAccessToken();
	}

	/**
	 * Null arguments remove the keys, so calling with all nulls clears the account.
	 */
	private void updateSharedPreferences(String token, String secret, String userId, String displayName) {
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		editor.putString("d", token);
		editor.putString("b", secret);
		editor.putString("tw_user_id", userId);
		editor.putString("tw_user_name", displayName);
		editor.commit();
		mUserId = userId;
		mUserName = displayName;
		ensureAccessToken();
	} 

	/**
	 * Re-reads the pair after every write, so the fields match what is stored.
	 */
	private void ensureAccessToken() {
		mAccessToken = mSharedPreferences.getString("d", null);
		mAccessTokenSecret = mSharedPreferences.getString("b", null);
	}
}
