/*
 * Runnable that passes the task's result field to its listener's onSuccess.
 */
package com.sylalix.social.api.request;

class SuccessRunnable implements Runnable
{

    final ApiTask task;

    SuccessRunnable(ApiTask apitask)
    {
        super();
        task = apitask;
    }

    public void run()
    {
        task.listener.onSuccess(task.result);
    }
}
