/*
 * Runnable that passes the task's error field to its listener's onFailure.
 */
package com.sylalix.social.api.request;

class FailureRunnable implements Runnable
{

    final ApiTask task;

    FailureRunnable(ApiTask apitask)
    {
        super();
        task = apitask;
    }

    public void run()
    {
        task.listener.onFailure(task.error);
    }
}
