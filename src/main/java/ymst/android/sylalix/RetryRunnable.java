/*
 * Wraps refreshNotificationBadge on the given tab-bar activity as a Runnable, so each run repeats
 * that refresh.
 */
package ymst.android.sylalix;

/**
 * Calls {@link TabBarActivity#refreshNotificationBadge()}.
 *
 */
class RetryRunnable implements Runnable {

    final TabBarActivity target;

    RetryRunnable(final TabBarActivity action) {
        target = action;
    }

    @Override
    public void run() {
        target.refreshNotificationBadge();
    }

}
