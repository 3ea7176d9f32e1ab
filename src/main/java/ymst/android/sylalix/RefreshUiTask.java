/*
 * Runnable posted by IntentHandlerTask that calls loadTwitterProfile on that task's activity.
 */
package ymst.android.sylalix;

class RefreshUiTask implements Runnable {
    final IntentHandlerTask task;

    RefreshUiTask(IntentHandlerTask intentHandlerTask) {
        this.task = intentHandlerTask;
    }

    @Override
    public void run() {
        this.task.activity.loadTwitterProfile();
    }
}
