/*
 * Receives the result of a follow or unfollow request started by SocialSearchAdapter.toggleFollow.
 * A failure shows the exception's localized message as a short toast. A success refreshes the
 * activity's result list so rows redraw from each user's relationship state.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.api.Relationships;
import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import ymst.android.sylalix.util.ToastUtils;

class FollowResultCallback extends ResponseCallback {
  final SocialSearchAdapter adapter;
  
  FollowResultCallback(SocialSearchAdapter adapter) {
    super();
    this.adapter = adapter;
  }
  
  @Override
  public void onPrepare() {
    // nop.
  }
  
  @Override
  public void onFailure(final ApiException ex) {
    final String message = ex.getLocalizedMessage();
    ToastUtils.showToast(this.adapter.activity.getApplicationContext(), message, Toast.LENGTH_SHORT);
  }
  
  /**
   * The Relationships value is not read; only a redraw of the list is triggered.
   */
  public void onFollowChanged(final Relationships relationships) {
    this.adapter.activity.resultAdapter.notifyDataSetChanged();
  }
  
  @Override
  public void onCancelled() {
    // nop.
  }
  
  @Override
  public void onSuccess(Object result) {
    onFollowChanged((Relationships) result);
  }
  
}
