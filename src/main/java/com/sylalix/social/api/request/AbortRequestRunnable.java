/*
 * Runnable that aborts the request's currentRequest; cancelRequest starts it on a new thread so
 * the abort happens off the caller's thread.
 */
package com.sylalix.social.api.request;

class AbortRequestRunnable implements Runnable {

    final ApiRequest apiRequest;

    AbortRequestRunnable(ApiRequest request) {
        super();
        apiRequest = request;
    }

    public void run() {
        apiRequest.currentRequest.abort();
    }
}
