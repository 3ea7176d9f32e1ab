package ymst.android.sylalix;

/**
 * Delayed task that re-enables load-more on the activity after a TimelineRefreshCallback failure.
 */
class TimelineRetryRunnable implements Runnable {
    final TimelineRefreshCallback callback;

    TimelineRetryRunnable(final TimelineRefreshCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.enableLoadMore();
    }
}
