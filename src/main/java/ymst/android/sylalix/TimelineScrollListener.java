/*
 * Scroll listener for the timeline list. It publishes the visible range into the activity's
 * sharedListener and wakes threads waiting on cacheWriter when the first visible row changes. It
 * also asks for more timeline when the user nears the end. The activity's scrolling flag is true
 * only while the list flings, and the adapter is redrawn when a fling comes to rest.
 */
package ymst.android.sylalix;

import android.widget.AbsListView;

class TimelineScrollListener implements AbsListView.OnScrollListener {

    final SocialTimelineActivity activity;

    TimelineScrollListener(SocialTimelineActivity activity) {
        this.activity = activity;
        // -1 matches no list position, so the first onScroll call counts as a change and notifies
        // waiters.
        lastFirstVisiblePosition = -1;
    }

    private int lastFirstVisiblePosition;

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        activity.sharedListener.firstVisible = firstVisibleItem;
        activity.sharedListener.visibleCount = visibleItemCount;
        // offset receives the total item count.
        activity.sharedListener.offset = totalItemCount;

        // Waiters on cacheWriter wake only when the first visible row changes, not on every scroll
        // callback.
        if (lastFirstVisiblePosition != view.getFirstVisiblePosition()) {
            // 見えている一覧に変更があった場合に待機しているスレッドへ通知
            synchronized (activity.cacheWriter) {
                // notifyAll must be called while holding the cacheWriter monitor, or it throws
                // IllegalMonitorStateException.
                activity.cacheWriter.notifyAll();
            }
        }
        lastFirstVisiblePosition = view.getFirstVisiblePosition();

        // スクロール位置が最後に近かったら続けて読み込みを行う。
        if (totalItemCount - 5 <= firstVisibleItem + visibleItemCount) {
            activity.loadMoreTimeline(false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
        // Only an idle state reached after a fling redraws the adapter. Going idle after a touch
        // scroll does not, because that state already cleared the flag.
        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            // スクロール中だった場合は一覧を更新する。
            if (activity.scrolling)
                activity.timelineAdapter.notifyDataSetChanged();
            activity.scrolling = false;
            break;
        // ユーザーの指がスクリーン上にある状態
        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
            activity.scrolling = false;
            break;
        // ユーザーの指がスクリーンから離れた後も、リスト自身はスクロールを続けている状態
        case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
            activity.scrolling = true;
            break;
        }
    }
}
