/*
 * The redraw comes before the restore, so the grid already holds the new list's cells when the
 * scroll position is set.
 */
package ymst.android.sylalix;

/**
 * Runs after the recent photos are loaded: redraws the grid and goes back to the position it had
 * when the screen was paused.
 */
class ScrollRestoreRunnable implements Runnable {
    final RecentPhotosActivity activity;

    ScrollRestoreRunnable(RecentPhotosActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.adapter.notifyDataSetChanged();
        activity.restoreScrollPosition();
    }
}
