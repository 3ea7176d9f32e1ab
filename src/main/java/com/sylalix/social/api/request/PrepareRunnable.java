/*
 * Runs on the UI thread for ApiTask.run: it flushes the log, calls the listener's onPrepare if a
 * listener is set, then notifies the task thread waiting on this object's monitor.
 */
package com.sylalix.social.api.request;

import ymst.android.sylalix.util.AppLog;

class PrepareRunnable implements Runnable {
    final ApiTask task;

    PrepareRunnable(final ApiTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        AppLog.flush();
        if (this.task.listener != null) {
            this.task.listener.onPrepare();
        }
        // wake the waiting task thread
        synchronized (this) {
            notify();
        }
    }
}
