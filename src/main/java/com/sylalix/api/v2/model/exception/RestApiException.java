/*
 * Wraps a failed REST call in one exception of one of two kinds: an HTTP error response, or a
 * local error built from a message, a cause or a string resource. For HTTP errors the status code
 * is stored, the raw response body becomes the exception message, and the server's error type is
 * read from a body shaped like {"error":{"type":...}}. toString and getLocalizedMessage choose
 * text in this order: stored localized message, then the cause, then the plain message.
 * setPrevResult lets a caller attach an earlier result to the failure.
 */
package com.sylalix.api.v2.model.exception;

import android.content.Context;

import org.json.JSONObject;

import ymst.android.sylalix.util.Log;

public class RestApiException extends Exception {
    public enum ErrorType {
        HTTP_ERROR_RESPONSE,
        EXCEPTION,
    }

    private ErrorType mErrorType;

    /**
     * Stays 0 for every kind that is not an HTTP error response.
     */
    private int mStatusErrorCode = 0;
    // http
    private String mJsonErrorType;

    // Object
    private Object mPrevResult;

    // Exception
    private Throwable mException;
    private String mLocalizedMessage;
    /**
     * -1 means no string resource; hasStringResourceId tests for a value above 0.
     */
    private int mResId = -1;

    public RestApiException(int statusErrorCode, String errorReponseBody) {
        super(errorReponseBody);
        setErrorType(ErrorType.HTTP_ERROR_RESPONSE);
        setStatusErrorCode(statusErrorCode);
        // A body that is not JSON, or has no usable error.type, leaves mJsonErrorType null and
        // only logs the parse error. E.g. {"error":{"type":"x"}} gives "x", while {"error":{}}
        // gives null because isNull is true for a missing key.
        try {
            JSONObject json = new JSONObject(errorReponseBody);
            if (json.has("error")) {
                JSONObject error = json.getJSONObject("error");
                if (!error.isNull("type")) {
                    setJsonErrorType(error.getString("type"));
                }
            }
        } catch (Throwable ex) {
            Log.e(ex);
            // suppress exception
        }
    }

    public RestApiException(String errMsg) {
        super(errMsg);
        setErrorType(ErrorType.EXCEPTION);
        Log.e(errMsg);
    }

    public RestApiException(Throwable exception) {
        // The message stays null here; readable text comes from the cause through
        // getLocalizedMessage and toString.
        super();
        setException(exception);
        setErrorType(ErrorType.EXCEPTION);
    }

    public RestApiException(Context context, int resId) {
        super();
        setLocalizedMessage(context, resId);
        setErrorType(ErrorType.EXCEPTION);
    }

    public RestApiException(Context context, int resId, Throwable ex) {
        // The resource message is set first, so it wins over the cause's message in
        // getLocalizedMessage and toString.
        this(context, resId);
        setException(ex);
    }

    public ErrorType getErrorType() {
        return mErrorType;
    }

    private void setErrorType(ErrorType errorType) {
        mErrorType = errorType;

    }

    public String getJsonErrorType() {
        return mJsonErrorType;
    }

    protected void setJsonErrorType(String jsonErrorType) {
        mJsonErrorType = jsonErrorType;
    }

    public void setPrevResult(Object obj) {
        Log.d("Object " + obj);
        mPrevResult = obj;
    }

    public Object getPrevResult() {
        return mPrevResult;
    }

    public Throwable getException() {
        return mException;
    }

    private void setException(Throwable ex) {
        this.mException = ex;
    }

    /**
     * For HTTP errors this is the raw body handed to super; for other kinds it is the plain
     * message or null.
     */
    public String getErrorResponseBody() {
        return getMessage();
    }

    public int getStatusErrorCode() {
        return mStatusErrorCode;
    }

    private void setStatusErrorCode(int statusErrorCode) {
        this.mStatusErrorCode = statusErrorCode;
    }

    @Override
    public String toString() {
        String msg;
        Log.d(getErrorType().toString());
        switch (getErrorType())
        {
        case EXCEPTION:
            // With no localized message but a cause, the cause's localized text is stored first,
            // so the first call returns the cause's toString and later calls take the else branch
            // and return that stored text.
            if (null == mLocalizedMessage) {
                if (null != getException()) {
                    setLocalizedMessage(getException().getLocalizedMessage());
                    msg = getException().toString();
                }
                else {
                    msg = super.toString();
                }
            }
            else {
                msg = mLocalizedMessage;
            }
            break;
        case HTTP_ERROR_RESPONSE:
            // E.g. status 404 with body {} gives "Error status code : 404 {}".
            msg = "Error status code : " + getStatusErrorCode() + " "
                    + getErrorResponseBody();
            break;
        default:
            msg = "Unknown error " + super.toString();
            break;
        }
        return msg;
    }

    @Override
    public String getLocalizedMessage() {
        return (null == mLocalizedMessage) ? ((getException() != null) ? getException()
                .getLocalizedMessage() : super.getLocalizedMessage()) : mLocalizedMessage;
    }

    public void setLocalizedMessage(String localizedMessage) {
        this.mLocalizedMessage = localizedMessage;
    }

    public void setLocalizedMessage(Context context, int resId) {
        // The id is recorded even when context is null, so hasStringResourceId can be true while
        // the message stays null.
        mResId = resId;
        if (context != null)
            this.mLocalizedMessage = context.getString(resId);
    }

    public boolean hasStringResourceId() {
        return mResId > 0;
    }

}
