/*
 * Wraps a caller's token refresh callback so that a successful refresh first sends the device's
 * GCM registration id to the server and then reports success. Prepare, cancel and failure pass
 * straight through, and a null wrapped callback drops every event.
 */
package com.sylalix.social.api;

import android.content.Context;

import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

final class RefreshLoginCallback extends ResponseCallback<Void> {
  private final Context context;
  private final ResponseCallback<Void> callback;

  RefreshLoginCallback(ResponseCallback<Void> callback, Context context) {
    this.callback = callback;
    this.context = context;
  }

  @Override
  public void onPrepare() {
    if (callback != null) {
      callback.onPrepare();
    }
  }

  @Override
  public void onSuccess(Void result) {
    registerGcmAndNotify(result);
  }

  /**
   * The GCM update runs before the wrapped callback is told of success.
   */
  public void registerGcmAndNotify(Void result) {
    SocialAccountManager.registerGcmDevice(context);

    if (callback != null) {
      callback.onSuccess(result);
    }
  }

  @Override
  public void onCancelled() {
    if (callback != null) {
      callback.onCancelled();
    }
  }

  @Override
  public void onFailure(ApiException e) {
    if (callback != null) {
      callback.onFailure(e);
    }
  }
}
