/*
 * Links a Twitter or Facebook account to a user. The constructor picks the provider from the class
 * of the auth object and copies its tokens, and getRequestBody sends those tokens under
 * provider-specific keys. A 201 response adds the returned account JSON to the given Accounts
 * object.
 */
package com.sylalix.social.api;

import android.content.Context;

import org.apache.http.HttpStatus;
import org.json.JSONException;
import org.json.JSONObject;

import com.sylalix.social.api.request.BaseRequest;

import ymst.android.sylalix.facebook.AuthProvider;
import ymst.android.sylalix.facebook.FacebookAuth;
import ymst.android.sylalix.facebook.TwitterAuth;

public class SocialAccountLinkRequest extends BaseRequest {

    private Accounts user;

    private SocialProvider2 provider;

    private String token;

    private String tokenSecret;

    public SocialAccountLinkRequest(Context context, AuthProvider auth, Accounts user) {
        super(context);
        // Any other AuthProvider subtype is rejected, so provider is never null after
        // construction; a null auth throws NullPointerException while the message is being built.
        if (auth instanceof TwitterAuth) {
            // Twitter
            provider = SocialProvider2.TWITTER;
        } else if (auth instanceof FacebookAuth) {
            // Facebook
            provider = SocialProvider2.FACEBOOK;
        } else {
            // Not supported
            throw new IllegalArgumentException("unsupported service : " + auth.getClass().getSimpleName());
        }
        this.token = auth.getAccessToken();
        this.tokenSecret = auth.getTokenSecret();

        this.user = user;
    }

    /**
     * Only 201 is handled. It returns the Accounts object passed in, even when that object or the
     * response is null, and every other status returns null.
     */
    public Accounts parseResponse(int statusCode, JSONObject response) {
        try {
            Accounts account = null;
            switch (statusCode) {
                case HttpStatus.SC_CREATED:
                    if (user != null && response != null) {
                        // getJSONObject throws JSONException when the "account" key is missing,
                        // and the catch below rethrows it without declaring it.
                        JSONObject accountJson = response.getJSONObject("account");
                        if (accountJson != null)
                        {
                            user.addAccount(accountJson);
                        }
                    }
                    account = user;
                    break;
            }
            return account;
        } catch (Exception e) {
            // JSONException を宣言せずにそのまま投げる
            throw sneakyThrow(e);
        }
    }

    @Override
    public String getPath() {
        // user must be non-null here, because the path is built from its user ID.
        return "/v2/users/" + user.getUserId() + "/accounts";
    }

    @Override
    public boolean isExpectedStatus(int statusCode) {
        switch (statusCode) {
            case HttpStatus.SC_CREATED:
                return true;
            default:
                return false;
        }
    }

    @Override
    public JSONObject getRequestBody() throws JSONException {
        JSONObject body = new JSONObject();
        body.put("provider", provider.toString());
        switch (provider) {
            // Twitter sends an OAuth token and secret pair. The default branch, which the
            // constructor check leaves only to Facebook, sends a single access_token.
            case TWITTER:
                body.put("oauth_token", token);
                body.put("oauth_token_secret", tokenSecret);
                break;
            default:
                body.put("access_token", token);
                break;
        }
        return body;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
