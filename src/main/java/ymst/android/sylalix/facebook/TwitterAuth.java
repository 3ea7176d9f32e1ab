/*
 * Handles Twitter OAuth sign-in through twitter4j and keeps the token, secret and user details in
 * the sylalix_pref preferences that FacebookAuth also uses. authorize clears the stored tokens,
 * gets a request token for callbackUrl and opens the authentication URL. handleCallback then
 * trades the returned verifier for an access token, saves it and fetches the user. setCallbackUrl
 * must be called before either. All instances share one Twitter client through a static field,
 * which is built lazily and rebuilt after being reset.
 */
package ymst.android.sylalix.facebook;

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

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.NetworkUtils;

public class TwitterAuth implements AuthProvider{
    /**
     * authorize and logout set this to null, so the next getTwitter builds the client afresh with
     * whatever tokens are stored.
     */
    private static Twitter twitterClient = null;
    private SharedPreferences prefs;
    /**
     * Filled by fetchUserInfo; while it is null, the getters fall back to the stored preference.
     */
    private String screenName;
    private String userId;
    private Context context;
    /**
     * Copies of the stored preference values, reloaded by loadSavedTokens after each save.
     */
    private String accessToken;
    private String accessTokenSecret;
    /**
     * Used both as the OAuth callback for the request token and as the prefix an incoming callback
     * Intent must match.
     */
    private String callbackUrl;

    public TwitterAuth(Context context) {
        this.context = context;
        this.prefs = context.getSharedPreferences("sylalix_pref", 0);
        loadSavedTokens();
    }

    /**
     * Writes the values and then reloads them, so the fields always match what is stored.
     */
    private void saveTokens(String token, String tokenSecret) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("d", token);
        editor.putString("b", tokenSecret);
        editor.commit();
        loadSavedTokens();
    }

    private void saveTokensAndUser(String token, String tokenSecret, String userId, String screenName) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("d", token);
        editor.putString("b", tokenSecret);
        editor.putString("tw_user_id", userId);
        editor.putString("tw_user_name", screenName);
        editor.commit();
        loadSavedTokens();
    }

    /**
     * Builds the client at most once until it is reset. The access token is attached only when
     * both token and secret are stored, so just after authorize the client holds only the consumer
     * credentials.
     */
    private Twitter getTwitter() {
        if (twitterClient == null) {
            loadSavedTokens();
            TwitterFactory factory = new TwitterFactory();
            Twitter twitter = factory.getInstance();
            twitter.setOAuthConsumer("YOUR_TWITTER_CONSUMER_KEY", "YOUR_TWITTER_CONSUMER_SECRET");
            if (isLoggedIn()) {
                twitter.setOAuthAccessToken(new AccessToken(accessToken, accessTokenSecret));
            }
            twitterClient = twitter;
        }
        return twitterClient;
    }

    private void loadSavedTokens() {
        this.accessToken = prefs.getString("d", null);
        this.accessTokenSecret = prefs.getString("b", null);
    }

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    /**
     * Logs and returns when the Intent has no URI or its URI does not start with callbackUrl. A
     * missing verifier or any exception leaves at null, so nothing is saved.
     */
    public void handleCallback(Intent intent) {
        String verifier;

        Uri uri = intent.getData();
        if (uri == null || !uri.toString().startsWith(callbackUrl)) {
            AppLog.logWarning("Failed to get data from Twitter.");
            return;
        }

        AccessToken at = null;
        try {
            verifier = uri.getQueryParameter("oauth_verifier");
            if (verifier != null) {
                // The one-argument call relies on the request token held by the shared client
                // since authorize, so that client must not be reset in between.
                at = getTwitter().getOAuthAccessToken(verifier);
            }
        } catch (Exception e) {
            AppLog.logError(e);
        }

        if (at != null) {
            saveTokens(at.getToken(), at.getTokenSecret());
            fetchUserInfo();
        } else {
            AppLog.logWarning("Failed to get access token from Twitter.");
        }
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    @Override
    public String getTokenSecret() {
        return accessTokenSecret;
    }

    @Override
    public AuthType getAuthType() {
        return AuthType.TOKEN_AND_SECRET;
    }

    /**
     * Returns false only when offline. Otherwise it starts the browser and returns true, or it
     * throws, with any non-Twitter exception wrapped in a TwitterException.
     */
    public boolean authorize() throws TwitterException {
        if (NetworkUtils.isNetworkAvailable(context)) {
            try {
                // Stored credentials and user are cleared and the client reset first, so the
                // request token is fetched without an old access token.
                saveTokensAndUser(null, null, null, null);
                this.twitterClient = null;
                RequestToken reqToken = getTwitter().getOAuthRequestToken(callbackUrl);
                if (reqToken != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(reqToken.getAuthenticationURL()));
                    context.startActivity(intent);
                    return true;
                } else {
                    throw new TwitterException("twitter authorization failed. request token is null");
                }
            } catch (TwitterException e) {
                AppLog.logError(e);
                throw e;
            } catch (Exception e) {
                AppLog.logError(e);
                throw new TwitterException("twitter authorization failed", e);
            }
        } else {
            return false;
        }
    }

    /**
     * Always returns true.
     */
    public boolean logout() {
        saveTokensAndUser(null, null, null, null);
        this.screenName = null;
        this.userId = null;
        this.twitterClient = null;
        return true;
    }

    /**
     * Checks the in-memory fields, not the preferences, so it reflects the last load or save.
     */
    public boolean isLoggedIn() {
        return (accessToken != null && accessTokenSecret != null);
    }

    public String getUserName() {
        return screenName != null ? screenName : prefs.getString("tw_user_name", null);
    }

    public String getUserId() {
        return userId != null ? userId : prefs.getString("tw_user_id", null);
    }

    /**
     * Fetches the user first when no screen name is cached, then sends a second request for the
     * user object; both run on the calling thread.
     */
    public String getProfileImageUrl() throws TwitterException {
        if (screenName == null) {
            fetchUserInfo();
        }
        User user = getTwitter().showUser(screenName);
        return user.getBiggerProfileImageURLHttps();
    }

    /**
     * Same lookup as getProfileImageUrl, but returns the banner URL.
     */
    public String getProfileBannerUrl() throws TwitterException {
        if (screenName == null) {
            fetchUserInfo();
        }
        User user = getTwitter().showUser(screenName);
        return user.getProfileBannerURL();
    }

    public String getDisplayName() throws TwitterException {
        if (screenName == null) {
            fetchUserInfo();
        }
        User user = getTwitter().showUser(screenName);
        return user.getName();
    }

    /**
     * Reloads the tokens, then asks the client for the screen name and id and stores both. An
     * error is logged, and in that case nothing is written to preferences.
     */
    public void fetchUserInfo() {
        loadSavedTokens();
        try {
            SharedPreferences.Editor editor = prefs.edit();
            screenName = getTwitter().getScreenName();
            userId = String.valueOf(getTwitter().getId());
            editor
                .putString("tw_user_name", screenName)
                .putString("tw_user_id", userId)
                .commit();
        } catch (IllegalStateException e) {
            AppLog.logError(e);
        } catch (TwitterException e) {
            AppLog.logError(e);
        }
    }
}
