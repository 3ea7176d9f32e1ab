/*
 * Timer task that starts a silent token refresh with the refresh token from memory or preferences
 * when the refresh timer fires.
 */
package com.sylalix.social.api;

import android.content.Context;

import java.util.TimerTask;

final class TokenRefreshTask extends TimerTask {
  private final Context context;

  TokenRefreshTask(Context context) {
    this.context = context;
  }

  @Override
  public void run() {
    SocialAccountManager.refreshAccessTokenSilently(context, SocialAccountManager.getRefreshToken(context));
  }
}
