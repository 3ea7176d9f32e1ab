/*
 * Callbacks for a REST API action's lifecycle: prepare, cancel, success with the typed result, or
 * failure; cached-response fallback on connection errors is off by default.
 */
package com.sylalix.api.v2.model.task;

import com.sylalix.api.v2.model.exception.RestApiException;

public abstract class RestApiEventHandler<T> {

    public abstract void onPrepare();

    public abstract void onCancelled();

    public abstract void onSuccess(final T result);

    public abstract void onFailure(RestApiException e);

    public boolean needToReturnHttpResponseCachedOnConnectionError() {
        return false;
    }

}
