package com.sylalix.social.error;

import com.sylalix.social.api.AccountProvider;
import com.sylalix.social.api.request.BadRequestError;

public class ApiErrorWithProvider extends ApiException {

	private AccountErrorType	accountErrorType;
	private AccountProvider		accountProvider;

	/**
	 * ApiException parses the body first. Only INVALID_PROVIDER_TOKEN and ACCOUNT_ALREADY_TAKEN
	 * are accepted. Any other error, or a null or UNKNOWN provider, throws
	 * IllegalArgumentException.
	 */
	public ApiErrorWithProvider(final BadRequestError error, final AccountProvider provider,
			final int statusCode, final String responseBody) {
		super(statusCode, responseBody);

		switch (error) {
			case INVALID_PROVIDER_TOKEN:
				this.accountErrorType = AccountErrorType.INVALID_PROVIDER_TOKEN;
				break;
			case ACCOUNT_ALREADY_TAKEN:
				this.accountErrorType = AccountErrorType.ACCOUNT_ALREADY_TAKEN;
				break;
			default:
				throw new IllegalArgumentException("unsupported error");
		}

		if (provider != null && provider != AccountProvider.UNKNOWN) {
			this.accountProvider = provider;
		} else {
			throw new IllegalArgumentException("unsupported account provider ");
		}
	}

	/**
	 * @return the accountProvider
	 */
	public AccountProvider getAccountProvider() {
		return this.accountProvider;
	}
}
