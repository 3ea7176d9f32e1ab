/*
 * Pull-to-refresh handler for the discover list. A pull starts loadDiscover(false) unless the
 * activity's loading flag shows a load already running, in which case the pull indicator is ended
 * at once.
 */
package ymst.android.sylalix;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class DiscoverRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView>
{
    final SocialDiscoverActivity activity;
    DiscoverRefreshListener(final SocialDiscoverActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onRefresh(final PullToRefreshBase<ListView> refreshView)
    {
        if(!this.activity.loading)
        {
            this.activity.loadDiscover(false);
        }
        else
        {
            this.activity.gridView.onRefreshComplete();
        }
    }
}
