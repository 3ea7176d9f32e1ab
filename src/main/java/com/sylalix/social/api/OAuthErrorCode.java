/*
 * Maps OAuth error names to message string resources. fromName compares case-insensitively with
 * the lower-case form, so "Invalid_Password" finds INVALID_PASSWORD, and returns null for null or
 * unknown names.
 */
package com.sylalix.social.api;

import java.util.Locale;

import ymst.android.sylalix.R;

public enum OAuthErrorCode {
  INVALID_PASSWORD(R.string.social_api_oauth_error_400_invalid_password),
  INVALID_REFRESH_TOKEN(R.string.social_api_oauth_error_400_invalid_refresh_token),
  INVALID_CLIENT_CREDENTIAL(R.string.social_api_oauth_error_400_invalid_client_credential);

  /**
   * The -1 default is replaced by every constant's constructor.
   */
  private int messageResId = -1;

  private OAuthErrorCode(int resid) {
    messageResId = resid;
  }

  public static OAuthErrorCode fromName(String name) {
    // Enum.valueOf()は例外を返しうるので
    // toString()と大文字小文字を無視して比較する
    if (name != null) {
      for (OAuthErrorCode v : values()) {
        if (name.equalsIgnoreCase(v.toString())) {
          return v;
        }
      }
    }
    return null;
  }

  public int getMessageResId() {
    return messageResId;
  }

  @Override
  public String toString() {
    return name().toLowerCase(Locale.US);
  }

}
