/*
 * Posted to the UI thread by IntentHandlerRunnable; it calls linkTwitterAndRefresh on the Config
 * that task holds.
 */
package ymst.android.sylalix;

class ReloadRunnable implements Runnable {
    final IntentHandlerRunnable parentTask;

    ReloadRunnable(IntentHandlerRunnable parentTask) {
        this.parentTask = parentTask;
    }

    public void run() {
        parentTask.activity.linkTwitterAndRefresh();
    }
}
