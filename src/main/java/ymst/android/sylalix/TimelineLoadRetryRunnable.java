package ymst.android.sylalix;

/**
 * Delayed task that re-enables load-more on the activity after a TimelineLoadCallback failure.
 */
class TimelineLoadRetryRunnable implements Runnable {
    final TimelineLoadCallback callback;

    TimelineLoadRetryRunnable(final TimelineLoadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.enableLoadMore();
    }
}
