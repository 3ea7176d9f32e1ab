/*
 * Refreshable that moves the timeline list to position 1, then posts a runnable on the activity's
 * handler that redraws the adapter and clears the scrolling flag.
 */
package ymst.android.sylalix;

import android.widget.ListView;

class ScrollToTopListener implements Refreshable {

    final SocialTimelineActivity activity;

    ScrollToTopListener(SocialTimelineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void refresh() {
        final ListView lv = activity.timelineListView.getRefreshableView();
        lv.setSelection(1);
        activity.handler.post(new ScrollToTopRunnable(this));
    }

}
