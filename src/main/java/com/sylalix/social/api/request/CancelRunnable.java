/*
 * Posted to the UI thread when the task thread was interrupted before sending; it calls the
 * listener's onCancelled if a listener is set.
 */
package com.sylalix.social.api.request;

class CancelRunnable implements Runnable {
    final ApiTask task;

    CancelRunnable(final ApiTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        if (this.task.listener != null) {
            this.task.listener.onCancelled();
        }
    }
}
