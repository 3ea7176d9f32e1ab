/*
 * Adds a single user from a separate user lookup to the search results. Only the first returned
 * user is taken, and only while the activity's recentLoadActive flag is set. Failures and cancels
 * leave the list unchanged.
 */
package ymst.android.sylalix;

import com.sylalix.social.api.MeRequest;
import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

class UserSearchCallback extends ResponseCallback {
  final SocialSearchActivity activity;
  
  UserSearchCallback(final SocialSearchActivity activity2) {
    this.activity = activity2;
  }
  
  @Override
  public void onPrepare() {
    // nop.
  }
  
  @Override
  public void onFailure(final ApiException ex) {
    // nop.
  }
  
  public void onUsersLoaded(final MeRequest users) {
    if (users != null) {
      // getUsers() is called without a null check, so a non-null response must carry a user list.
      if (activity.recentLoadActive && !users.getUsers().isEmpty()) {
        activity.resultAdapter.addUser(users.getUsers().get(0));
        activity.resultAdapter.notifyDataSetChanged();
      }
    }
  }
  
  @Override
  public void onCancelled() {
    // nop.
  }
  
  @Override
  public void onSuccess(final Object result) {
    onUsersLoaded((MeRequest) result);
  }
  
}
