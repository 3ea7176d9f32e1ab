/*
 * Callback for silent background refreshes. Success only logs the current expiry from
 * SocialAccountManager.expiresIn, failure logs the error and shows its message as a long toast,
 * and prepare and cancel do nothing.
 */
package com.sylalix.social.api;

import android.content.Context;
import android.widget.Toast;

import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.ToastUtils;

final class TokenRefreshCallback extends ResponseCallback<Void> {
  private final Context context;

  TokenRefreshCallback(Context context) {
    this.context = context;
  }

  @Override
  public void onPrepare() {
  }

  @Override
  public void onSuccess(Void result) {
    logExpiry(result);
  }

  @Override
  public void onCancelled() {
  }

  @Override
  public void onFailure(ApiException e) {
    AppLog.logError(e);
    ToastUtils.showToast(context, e.getLocalizedMessage(), Toast.LENGTH_LONG);
  }

  /**
   * result is ignored; the value comes from the static field.
   */
  public void logExpiry(Void result) {
    AppLog.logInfo("access token expires in "+SocialAccountManager.expiresIn+" seconds.");
  }

}
