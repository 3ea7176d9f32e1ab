/*
 * Runnable that calls onCancelled on the given task's listener when run.
 */
package com.sylalix.social.api.request;

class CancelledRunnable implements Runnable
{

    final ApiTask task;

    CancelledRunnable(ApiTask apitask)
    {
        super();
        task = apitask;
    }

    public void run()
    {
        task.listener.onCancelled();
    }
}
