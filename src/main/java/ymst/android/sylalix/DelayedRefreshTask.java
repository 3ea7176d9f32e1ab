/*
 * Posts a RefreshRunnable to the activity's handler, so the Twitter view refresh runs on that
 * handler's thread.
 */
package ymst.android.sylalix;

class DelayedRefreshTask implements Runnable {
    
    final MultipleSharerActivity activity;
    
    DelayedRefreshTask(MultipleSharerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.handler.post(new RefreshRunnable(this));
    }

}
