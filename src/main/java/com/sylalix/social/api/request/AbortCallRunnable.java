/*
 * Runnable that calls abort() on the given task's request field when run.
 */
package com.sylalix.social.api.request;

class AbortCallRunnable implements Runnable
{

    final ApiTask task;

    AbortCallRunnable(ApiTask apitask)
    {
        super();
        task = apitask;
    }

    public void run()
    {
        task.request.abort();
    }
}
