/*
 * A Runnable whose run only calls closeDialog on the given ShareFinishedDialogActivity, so the
 * close can be scheduled to happen later.
 */
package ymst.android.sylalix;

class ShareFinishedRunnable implements Runnable {

    final ShareFinishedDialogActivity activity;

    ShareFinishedRunnable(final ShareFinishedDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.closeDialog();
    }

}
