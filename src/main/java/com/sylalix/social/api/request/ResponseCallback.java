/*
 * Receives a request's lifecycle events for result type T: preparation, success with a result,
 * failure with an ApiException, and cancellation.
 */
package com.sylalix.social.api.request;

import com.sylalix.social.error.ApiException;

public abstract class ResponseCallback<T> {
    public abstract void onPrepare();

    public abstract void onSuccess(T result);

    public abstract void onFailure(ApiException exception);

    public abstract void onCancelled();
    
    /**
     * Defaults to false; a subclass overrides it to opt in.
     */
    public boolean needToReturnHttpResponseCachedOnConnectionError()
    {
        return false;
    }
}
