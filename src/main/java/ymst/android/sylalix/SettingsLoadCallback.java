/*
 * Handles the current-user request for the services settings screen and rebuilds the activity's
 * Accounts service from that user's accounts. The loading view is shown at prepare only when
 * saveOnExit is set. It is hidden on every outcome: failure, cancel or load. A failure also shows
 * its localized message as a long toast.
 */
package ymst.android.sylalix;

import android.view.View;
import android.widget.Toast;

import com.sylalix.social.api.Accounts;
import com.sylalix.social.api.MeRequest;
import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import ymst.android.sylalix.util.ToastUtils;

class SettingsLoadCallback extends ResponseCallback {
  final SocialServicesSettingsActivity activity;
  
  SettingsLoadCallback(final SocialServicesSettingsActivity activity2) {
    this.activity = activity2;
  }
  
  @Override
  public void onPrepare() {
    if (activity.saveOnExit) {
      activity.loadingView.setVisibility(View.VISIBLE);
    }
  }
  
  @Override
  public void onFailure(final ApiException ex) {
    activity.loadingView.setVisibility(View.GONE);
    final String message = ex.getLocalizedMessage();
    ToastUtils.showToast(activity.getApplicationContext(), message, Toast.LENGTH_LONG);
  }
  
  public void onLoaded(final MeRequest nothing) {
    activity.loadingView.setVisibility(View.GONE);
    // The result is not read; accounts come from MeRequest.getCurrentUser(). When it or its
    // accounts are null the old service stays, and refreshState runs either way.
    if (MeRequest.getCurrentUser() != null && MeRequest.getCurrentUser().getAccounts() != null) {
      activity.service = new Accounts(MeRequest.getCurrentUser().getAccounts());
    }
    activity.refreshState();
  }
  
  @Override
  public void onCancelled() {
    activity.loadingView.setVisibility(View.GONE);
  }
  
  @Override
  public void onSuccess(final Object result) {
    onLoaded((MeRequest) result);
  }
  
}
