/*
 * Handles one page of tag search results, advancing the activity's paging state: canLoad, offset
 * and exhausted. Prepare shows the footer and loading indicators as the constructor flags ask and
 * hides the empty view. Failure, load and cancel each hide both indicators, end the
 * pull-to-refresh and restore canLoad, which can be delayed on failure.
 */
package ymst.android.sylalix;

import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.sylalix.social.api.Tag;
import com.sylalix.social.api.TagList;
import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import java.util.List;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.ToastUtils;

class TagPagedSearchCallback extends ResponseCallback {
  final SocialSearchActivity activity;
  final boolean showLoading;
  final boolean showRefreshing;
  final boolean reportFailure;
  
  TagPagedSearchCallback(final SocialSearchActivity activity2, final boolean showLoading2,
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
    AppLog.logError(ex);
    activity.setFooterVisible(false);
    activity.setLoadingVisible(false);
    activity.resultListView.onRefreshComplete();
    // With reportFailure false, a long toast appears and canLoad is restored only 5000 ms later by
    // TagLoadResetRunnable. With it true, canLoad returns at once and no toast is shown. new
    // Handler() binds to the calling thread's looper.
    if (!reportFailure) {
      ToastUtils.showToast(activity.getApplicationContext(), R.string.social_search_getting_list_failure,
          Toast.LENGTH_LONG);
      new Handler().postDelayed(new TagLoadResetRunnable(this), 5000L);
    } else {
      activity.canLoad = true;
    }
  }
  
  public void onTagsLoaded(final TagList tagList) {
    activity.canLoad = true;
    activity.setFooterVisible(false);
    activity.setLoadingVisible(false);
    activity.resultListView.onRefreshComplete();
    if (tagList != null) {
      // The empty view appears only for a first page (offset 0) whose total is 0. The offset grows
      // by the page size: at offset 20, a page of 10 tags moves it to 30. An empty page sets
      // exhausted, and a null list changes only the indicators.
      if (activity.offset == 0 && tagList.getTotalCount() == 0) {
        activity.emptyView.setVisibility(View.VISIBLE);
        activity.emptyText.setText(R.string.social_search_empty_view_text_tags);
      }
      final List<Tag> tags = tagList.getTags();
      if (tags != null && tags.size() > 0) {
        activity.offset += tags.size();
        for (final Tag tag : tags) {
          activity.resultAdapter.addTag(tag);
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
    onTagsLoaded((TagList) result);
  }
  
}
