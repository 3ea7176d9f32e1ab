/*
 * Tells HTTP error responses apart from errors raised by exceptions.
 */
package com.sylalix.social.error;

public enum ApiErrorType {
	HTTP_ERROR_RESPONSE, EXCEPTION,
}
