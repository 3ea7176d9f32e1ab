/*
 * Runnable posted by ScrollToTopListener after the list moves. Through the listener's activity, it
 * refreshes the timeline adapter and clears the scrolling flag.
 */
package ymst.android.sylalix;

class ScrollToTopRunnable implements Runnable {

    final ScrollToTopListener listener;

    ScrollToTopRunnable(ScrollToTopListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.activity.timelineAdapter.notifyDataSetChanged();
        listener.activity.scrolling = false;
    }

}
