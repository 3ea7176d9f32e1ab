/*
 * Account error kinds from the API; toString gives lowercase names such as account_already_taken.
 */
package com.sylalix.social.error;

import java.util.Locale;

public enum AccountErrorType {
	INVALID_PROVIDER_TOKEN, 
	ACCOUNT_ALREADY_TAKEN,
	;

	@Override
	public String toString() {
		return name().toLowerCase(Locale.US);
	}
}
