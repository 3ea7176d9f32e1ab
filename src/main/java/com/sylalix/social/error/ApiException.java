/*
 * Carries an API failure in one of two forms. One is an HTTP error response, with its status code,
 * body and the server's error type. The other is an exception case, holding a cause or a message
 * from a string resource. getLocalizedMessage and toString pick their text from the stored message
 * first, then the cause, then the superclass message.
 */
package com.sylalix.social.error;

import android.content.Context;

import org.json.JSONObject;

import ymst.android.sylalix.util.AppLog;

public class ApiException extends Exception {

	private ApiErrorType	errorKind;
	private int				statusCode		= 0;
	private String			errorMessage;
	private String			errorType;
	/**
	 * -1 means no string resource was set.
	 */
	private int				errorMessageResId	= -1;
	/**
	 * Kept apart from Throwable's own cause and read through getOriginalThrowable.
	 */
	private Throwable		cause;
	private Object			data;

	/**
	 * Reads error.type from a JSON body such as {"error":{"type":"x"}}; a non-JSON or null body is
	 * only logged and leaves the type null.
	 */
	public ApiException(final int statusCode, final String responseBody) {
		super(responseBody);

		setErrorKind(ApiErrorType.HTTP_ERROR_RESPONSE);
		setStatusCode(statusCode);
		try {
			final JSONObject json = new JSONObject(responseBody);
			if (json.has("error")) {
				final JSONObject error = json.getJSONObject("error");
				if (!error.isNull("type")) {
					final String type = error.getString("type");
					setErrorType(type);
				}
			}
		} catch (final Throwable e) {
			AppLog.logError(e);
		}
	}

	/**
	 * No superclass message is set here: the text comes only from the resource, and it stays null
	 * when context is null.
	 */
	public ApiException(final Context context, final int resId) {
		setErrorMessageResource(context, resId);
		setErrorKind(ApiErrorType.EXCEPTION);
	}

	public ApiException(final Context context, final int resId, final Throwable cause) {
		this(context, resId);
		setCause(cause);
	}
	
	public ApiException(final String message) {
		super(message);
		setErrorKind(ApiErrorType.EXCEPTION);
		AppLog.logWarning(message);
	}

	public ApiException(final Throwable th) {
		setCause(th);
		setErrorKind(ApiErrorType.EXCEPTION);
	}

	private void setStatusCode(final int statusCode) {
		this.statusCode = statusCode;
	}

	private void setErrorKind(final ApiErrorType errorKind) {
		this.errorKind = errorKind;
	}

	private void setCause(final Throwable cause) {
		this.cause = cause;
	}

	public void setErrorMessageResource(final Context context, final int resId) {
		this.errorMessageResId = resId;
		if (context != null) {
			this.errorMessage = context.getString(resId);
		}
	}

	public void setData(final Object data) {
		AppLog.logInfo("Object " + data);
		this.data = data;
	}

	protected void setErrorType(final String type) {
		this.errorType = type;
	}

	/**
	 * Returns the kind, either HTTP response or exception; the server's error type string comes
	 * from getErrorName.
	 */
	public ApiErrorType getErrorType() {
		return this.errorKind;
	}

	public void setErrorMessage(final String message) {
		this.errorMessage = message;
	}

	public String getErrorName() {
		return this.errorType;
	}

	public Object getData() {
		return this.data;
	}

	public Throwable getOriginalThrowable() {
		return this.cause;
	}

	public String getMessageText() {
		return getMessage();
	}

	public int getStatusCode() {
		return this.statusCode;
	}

	/**
	 * Prefers the stored message, then the cause's localized message, then the message passed to
	 * the superclass.
	 */
	@Override
	public String getLocalizedMessage() {
		if (this.errorMessage == null) {
			return (getOriginalThrowable() != null) ? getOriginalThrowable().getLocalizedMessage() : super.getLocalizedMessage();
		} else {
			return this.errorMessage;
		}
	}

	@Override
	public String toString() {
		String description = null;

		AppLog.logInfo(getErrorType().toString());

		// For an exception error with no stored message but with a cause, this also stores the
		// cause's message, so later getLocalizedMessage calls return it.
		switch (getErrorType()) {
			case EXCEPTION:
				if (this.errorMessage == null) {
					if (getOriginalThrowable() != null) {
						setErrorMessage(getOriginalThrowable().getLocalizedMessage());
						description = getOriginalThrowable().toString();
					} else {
						description = super.toString();
					}
				} else {
					description = this.errorMessage;
				}

				break;
			case HTTP_ERROR_RESPONSE:
				// e.g. status 404 with body "nf" gives "Error status code : 404 nf".
				description = "Error status code : " + getStatusCode() + " " + getMessageText();
				break;
			default:
				description = "Unknown error " + super.toString();
				break;

		}

		return description;
	}

}
