/*
 * UI-thread step after IntentHandlingTask: reaches the activity through that task and calls
 * linkTwitterAndRefresh.
 */
package ymst.android.sylalix;

class IntentUiTask implements Runnable {

    final IntentHandlingTask task;
    
    IntentUiTask(IntentHandlingTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.activity.linkTwitterAndRefresh();
    }
}
