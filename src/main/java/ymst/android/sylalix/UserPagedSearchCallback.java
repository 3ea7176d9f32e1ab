/*
 * Handles one page of user search results, the user-tab counterpart of TagPagedSearchCallback.
 * Prepare shows the footer and loading indicators as the constructor flags ask and hides the empty
 * view. Every outcome hides both indicators, ends the pull-to-refresh and restores canLoad, which
 * can be delayed on failure.
 */
package ymst.android.sylalix;

import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.sylalix.social.api.MeRequest;
import com.sylalix.social.api.User;
import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import java.util.Iterator;

import ymst.android.sylalix.util.ToastUtils;

class UserPagedSearchCallback extends ResponseCallback {
  final SocialSearchActivity activity;
  final boolean showLoading;
  final boolean showRefreshing;
  final boolean reportFailure;
  
  UserPagedSearchCallback(final SocialSearchActivity activity2, final boolean showLoading2,
      final boolean showRefreshing2, final boolean reportFailure2) {
    this.activity = activity2;
    this.showLoading = showLoading2;
    this.showRefreshing = showRefreshing2;
    this.reportFailure = reportFailure2;
  }
  
  @Override
  public void onPrepare() {
    activity.setFooterVisible(showLoading);
    activity.setLoadingVisible(showRefreshing);
    activity.emptyView.setVisibility(View.GONE);
  }
  
  @Override
  public void onFailure(final ApiException ex) {
    activity.setFooterVisible(false);
    activity.setLoadingVisible(false);
    activity.resultListView.onRefreshComplete();
    // Without reportFailure, a long toast is shown and canLoad is restored only when
    // UserLoadResetRunnable runs 5000 ms later. With it, canLoad returns at once and nothing is
    // shown. Unlike the tag callback, this one does not log the exception.
    if (!reportFailure) {
      ToastUtils.showToast(activity.getApplicationContext(), R.string.social_search_getting_list_failure,
          Toast.LENGTH_LONG);
      new Handler().postDelayed(new UserLoadResetRunnable(this), 5000L);
    } else {
      activity.canLoad = true;
    }
  }
  
  public void onUsersLoaded(final MeRequest users) {
    activity.canLoad = true;
    activity.setFooterVisible(false);
    activity.setLoadingVisible(false);
    activity.resultListView.onRefreshComplete();
    
    if (users != null) {
      // Only a first page (offset 0) with a total of 0 shows the empty-users text. The offset
      // advances by getUserCount: 40 plus a page of 20 gives 60. A page with no users sets
      // exhausted.
      if (activity.offset == 0 && users.getTotalCount() == 0) {
        activity.emptyView.setVisibility(View.VISIBLE);
        activity.emptyText.setText(R.string.social_search_empty_view_text_users);
      }
      if (users.getUserCount() > 0) {
        activity.offset += users.getUserCount();
        final Iterator<User> iterator = users.iterator();
        while (iterator.hasNext()) {
          final User user = iterator.next();
          activity.resultAdapter.addUser(user);
        }
      } else {
        activity.exhausted = true;
      }
      activity.resultAdapter.notifyDataSetChanged();
    }
  }
  
  @Override
  public void onCancelled() {
    activity.canLoad = true;
    activity.setFooterVisible(false);
    activity.setLoadingVisible(false);
    activity.resultListView.onRefreshComplete();
  }
  
  @Override
  public void onSuccess(final Object result) {
    onUsersLoaded((MeRequest) result);
  }
  
}
