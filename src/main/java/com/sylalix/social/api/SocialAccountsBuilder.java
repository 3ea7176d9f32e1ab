/*
 * Collects at most one account JSON object per social provider and returns them as a JSON array.
 * Putting the same provider again replaces the earlier entry.
 */
package com.sylalix.social.api;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Social Accountsのパラメータを格納する構造
 *
 */
public class SocialAccountsBuilder {

    final MeRequest user;

    Map<SocialProvider2, JSONObject> accounts;

    public SocialAccountsBuilder(MeRequest user) {
        this.user = user;
        this.accounts = new HashMap<SocialProvider2, JSONObject>();
    }

    /**
     * Element order follows HashMap iteration order, not insertion order, so callers should not
     * rely on the position of an element.
     */
    public JSONArray toJsonArray() {
        JSONArray accounts = new JSONArray();
        Set<SocialProvider2> set = this.accounts.keySet();
        Iterator<SocialProvider2> it = set.iterator();
        while (it.hasNext()) {
            accounts.put(this.accounts.get(it.next()));
        }
        return accounts;
    }

    /**
     * Each put builds a new object with the provider name and its credentials, using the same keys
     * SocialAccountLinkRequest sends for that provider.
     */
    public void putFacebook(String accessToken) throws JSONException {
        JSONObject account = new JSONObject();
        account.put("provider", SocialProvider2.FACEBOOK.toString());
        account.put("access_token", accessToken);
        this.accounts.put(SocialProvider2.FACEBOOK, account);
    }

    public void putTwitter(String oauthToken, String oauthTokenSecret) throws JSONException {
        JSONObject account = new JSONObject();
        account.put("provider", SocialProvider2.TWITTER.toString());
        account.put("oauth_token", oauthToken);
        account.put("oauth_token_secret", oauthTokenSecret);
        this.accounts.put(SocialProvider2.TWITTER, account);
    }

}
