/*
 * Refreshes the Facebook session's user info, catching any Exception and only logging it, so a
 * failure there does not escape run.
 */
package ymst.android.sylalix;

import ymst.android.sylalix.util.AppLog;

class ServiceCallTask implements Runnable {

    final MultipleSharerActivity activity;

    ServiceCallTask(MultipleSharerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        try {
            activity.facebookSession.refreshUserInfo();
        } catch (Exception e) {
            AppLog.logError(e);
        }
    }
}
