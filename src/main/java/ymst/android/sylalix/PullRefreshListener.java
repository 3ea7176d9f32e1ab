/*
 * Handles pull-to-refresh on the comment list: it starts a refresh only when the screen is ready
 * and not sending.
 */
package ymst.android.sylalix;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class PullRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
   final SocialCommentListingActivity activity;

   PullRefreshListener(final SocialCommentListingActivity activity2) {
      activity = activity2;
   }

   @Override
   public void onRefresh(final PullToRefreshBase<ListView> refreshView) {
      if (activity.ready && !activity.sending) {
         activity.refresh(false);
      }
      else {
         // Ending the refresh at once keeps the pull indicator from spinning when no refresh was
         // started.
         activity.listView.onRefreshComplete();
      }
   }
}
