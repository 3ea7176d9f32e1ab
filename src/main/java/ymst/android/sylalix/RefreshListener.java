/*
 * Pull-to-refresh handler that starts a fresh timeline load only when no timeline request is in
 * flight. Otherwise it ends the refresh indicator at once.
 */
package ymst.android.sylalix;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

import ymst.android.sylalix.util.AppLog;

class RefreshListener implements OnRefreshListener<ListView> {

    final SocialTimelineActivity activity;

    RefreshListener(SocialTimelineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        AppLog.flush();
        // A null or finished request means nothing is loading. In that case pendingRefresh is set
        // and load-more is disabled before the newest page is requested, and then timeline
        // croutons are loaded.
        if (activity.timelineRequest == null
                || activity.timelineRequest.isDone()) {
            activity.pendingRefresh = true;
            activity.disableLoadMore();
            activity.loadLatestTimeline(false);
            activity.loadTimelineCroutons();
        } else {
            // Ends the refreshing state right away, since no new load was started here to complete
            // it.
            activity.timelineListView.onRefreshComplete();
        }
    }

}
