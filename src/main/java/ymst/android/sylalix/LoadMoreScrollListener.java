/*
 * On every scroll callback, once the comment screen is ready and holds more than two comments,
 * asks it to load comments when the first visible data row is within two rows of the top.
 */
package ymst.android.sylalix;

import android.widget.AbsListView;
import android.widget.ListView;

class LoadMoreScrollListener implements AbsListView.OnScrollListener {
   final SocialCommentListingActivity activity;

   LoadMoreScrollListener(final SocialCommentListingActivity activity2) {
      activity = activity2;
   }

   @Override
   public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
         final int totalItemCount) {
      if (activity.ready && (activity.commentStore.getCommentCount() > 2)) {
         // Header views are subtracted so the index counts data rows: with one header and
         // firstVisibleItem 2, 2 - 1 = 1 < 2 triggers a load.
         if ((firstVisibleItem - ((ListView) activity.listView.getRefreshableView())
               .getHeaderViewsCount()) < 2) {
            activity.loadComments(false, true);
         }
      }
   }

   @Override
   public void onScrollStateChanged(final AbsListView view, final int scrollState) {}
}
