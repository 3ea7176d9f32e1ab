/*
 * Holds one linked social-network account, filled either from a server JSON object or by copying
 * another instance. Both constructors keep the Accounts service passed to them, and the data
 * fields are only read through getters afterwards.
 */
package com.sylalix.social.api;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.util.AppLog;

public class SocialAccount extends RequestManager {
  private String id;
  /**
   * Always the Accounts given to the constructor; copyFrom does not copy it.
   */
  final Accounts service;
  private SocialProvider2 provider = SocialProvider2.UNKNOWN;
  private String uid;
  private String name;
  private String url;
  private boolean isPublic;

  public SocialAccount(Accounts accounts, SocialAccount account) {
    service = accounts;
    copyFrom(account);
  }

  public SocialAccount(Accounts a, JSONObject o) throws JSONException {
    service = a;
    parseJson(o);
  }

  /**
   * Copies every data field except service.
   */
  private void copyFrom(SocialAccount account) {
    this.id = account.id;
    this.provider = account.provider;
    this.uid = account.uid;
    this.name = account.name;
    this.url = account.url;
    this.isPublic = account.isPublic;
  }

  /**
   * id, provider and name are required, and getString throws JSONException when one is missing;
   * url and is_public are optional, defaulting to an empty string and false.
   */
  protected void parseJson(JSONObject json) throws JSONException {
      id = json.getString("id");
      String p = json.getString("provider");
      try {
        // "facebook" becomes FACEBOOK; an unknown name keeps the UNKNOWN default and only logs a
        // warning, so parsing goes on.
        provider = SocialProvider2.valueOf(p.toUpperCase(Locale.US));
      } catch(IllegalArgumentException e) {
        AppLog.logWarning("Unknown provider name : " + p);
      }

      // uid is required only for the three known providers; any other provider gets an empty
      // string when it is missing.
      switch(provider) {
        case FACEBOOK:
        case GOOGLE:
        case TWITTER:
          uid = json.getString("uid");
          break;
        default:
          uid = json.optString("uid");
          break;
      }

      name = json.getString("name");
      url = json.optString("url");
      isPublic = json.optBoolean("is_public", false);
  }

  public String getId() {
    return id;
  }

  public SocialProvider2 getProvider() {
    return provider;
  }

  public String getUid() {
    return uid;
  }

  public String getName() {
    return name;
  }

  public String getUrl() {
    return url;
  }

  public boolean isPublic() {
    return isPublic;
  }

  @Override
  public String toString() {
    return String.format(Locale.US, "id : [%s] provider : [%s] uid : [%s] name : [%s] url : [%s]",
        id, provider, uid, name, url);
  }
}
