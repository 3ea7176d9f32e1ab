package ymst.android.sylalix;

class RefreshRunnable implements Runnable {

    final DelayedRefreshTask task;

    RefreshRunnable(DelayedRefreshTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Runs on the activity's handler; it only calls activateTwitterViewsFromToken.
        task.activity.activateTwitterViewsFromToken();
    }
}
