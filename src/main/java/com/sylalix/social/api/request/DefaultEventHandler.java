/*
 * Fallback callback that ApiRequest installs when its constructor receives a null handler. Each of
 * the four callbacks only writes a log line, so prepare, success, failure and cancel events go no
 * further than the log, and success values and errors are not acted on.
 */
package com.sylalix.social.api.request;

import com.sylalix.social.error.ApiException;

import ymst.android.sylalix.util.AppLog;

class DefaultEventHandler extends ResponseCallback {

    final ApiRequest apiRequest;

    DefaultEventHandler(ApiRequest request) {
        super();
        apiRequest = request;
    }

    public void onCancelled() {
        AppLog.logInfo("Default RestApiEventHandler implementation");
    }

    public void onFailure(ApiException e) {
        AppLog.logInfo("Default RestApiEventHandler implementation " + e);
    }

    public void onPrepare() {
        AppLog.logInfo("Default RestApiEventHandler implementation");
    }

    public void onSuccess(Object t) {
        AppLog.logInfo("Default RestApiEventHandler implementation " + t);
    }
}
