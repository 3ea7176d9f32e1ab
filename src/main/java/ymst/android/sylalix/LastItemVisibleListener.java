/*
 * Pull-to-refresh callback that asks the timeline activity for the next page, by calling
 * loadMoreTimeline(false), once the list's last item comes into view.
 */
package ymst.android.sylalix;

import com.handmark.pulltorefresh.library.PullToRefreshBase.OnLastItemVisibleListener;

class LastItemVisibleListener implements OnLastItemVisibleListener {

    final SocialTimelineActivity activity;

    LastItemVisibleListener(SocialTimelineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLastItemVisible() {
        activity.loadMoreTimeline(false);
    }

}
