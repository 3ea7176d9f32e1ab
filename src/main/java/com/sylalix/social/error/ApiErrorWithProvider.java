/*
 * An HTTP error response that also names the account error and the social provider it concerns,
 * e.g. a token rejected by a given provider.
 */
package com.sylalix.social.error;

import com.sylalix.social.api.SocialProvider2;
import com.sylalix.social.api.request.BadRequestError;

public class ApiErrorWithProvider extends ApiException {

	private AccountErrorType	accountErrorType;
	private SocialProvider2		accountProvider;

	public ApiErrorWithProvider(final BadRequestError error, final SocialProvider2 provider,
			final int statusCode, final String responseBody) {
		super(statusCode, responseBody);

		// Only INVALID_PROVIDER_TOKEN and ACCOUNT_ALREADY_TAKEN map to an account error; any other
		// value throws IllegalArgumentException.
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

		// A null or UNKNOWN provider also throws IllegalArgumentException, so any constructed
		// instance has a provider.
		if (provider != null && provider != SocialProvider2.UNKNOWN) {
			this.accountProvider = provider;
		} else {
			throw new IllegalArgumentException("unsupported account provider ");
		}
	}

	/**
	 * @return the accountProvider
	 */
	public SocialProvider2 getAccountProvider() {
		return this.accountProvider;
	}
}
