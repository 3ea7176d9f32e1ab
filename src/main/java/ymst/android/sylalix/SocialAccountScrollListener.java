/*
 * Copies each scroll report from the list into the activity's scrollListener object: first visible
 * index as offset, visible item count as length, total item count as count. Scroll state changes
 * are ignored.
 */
package ymst.android.sylalix;

import android.widget.AbsListView;

class SocialAccountScrollListener implements AbsListView.OnScrollListener {

    final SocialAccountActivity activity;

    SocialAccountScrollListener(final SocialAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        this.activity.scrollListener.offset = firstVisibleItem;
        this.activity.scrollListener.length = visibleItemCount;
        this.activity.scrollListener.count = totalItemCount;
    }

}
