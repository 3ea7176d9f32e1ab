/*
 * Copies the list's scroll position into the activity's shared ScrollState on every scroll event:
 * the first visible row, the visible row count and the total row count. The state-change callback
 * takes no action, so only position is tracked.
 */
package ymst.android.sylalix;

import android.widget.AbsListView;

class DiscoverScrollListener implements AbsListView.OnScrollListener
{
    final SocialDiscoverActivity activity;
    DiscoverScrollListener(final SocialDiscoverActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState)
    {
    }
    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount)
    {
        this.activity.scrollState.firstVisibleItem = firstVisibleItem;
        this.activity.scrollState.visibleItemCount = visibleItemCount;
        this.activity.scrollState.totalItemCount = totalItemCount;
    }
}
