/*
 * Carries an HTTP error response that was classified as a provider-token problem, together with
 * the account provider it concerned and which of two problem kinds it was. The constructor maps
 * the shared 400-error value onto its own two-value enum and rejects everything else, so a built
 * instance always has both fields set.
 */
package com.sylalix.api.v2.model.exception;

import com.sylalix.api.v2.model.Accounts;
import com.sylalix.api.v2.model.task.RestApiBaseAction;

import java.util.Locale;

public class InvalidProviderTokenException extends RestApiException {
    private static final long serialVersionUID = 1L;

    private Accounts.AccountProvider mProvider;
    private ProviderErrorType mType;

    public enum ProviderErrorType {
        INVALID_PROVIDER_TOKEN,
        ACCOUNT_ALREADY_TAKEN;

        @Override
        public String toString() {
            // Locale.US keeps the lower-casing the same on every device locale, e.g.
            // ACCOUNT_ALREADY_TAKEN becomes account_already_taken.
            return name().toLowerCase(Locale.US);
        }
    }

    public InvalidProviderTokenException(RestApiBaseAction.Common400Error error,
            Accounts.AccountProvider provider, int statusCode, String errorReponseBody) {
        super(statusCode, errorReponseBody);
        // Only the two token-related 400 errors are accepted; any other value throws after super
        // has already parsed the body, so mType is never null on a returned instance.
        switch (error) {
        case INVALID_PROVIDER_TOKEN:
            mType = ProviderErrorType.INVALID_PROVIDER_TOKEN;
            break;
        case ACCOUNT_ALREADY_TAKEN:
            mType = ProviderErrorType.ACCOUNT_ALREADY_TAKEN;
            break;
        default:
            throw new IllegalArgumentException("unsupported error");
        }
        // A null or UNKNOWN provider also throws, so getProvider never returns null or UNKNOWN.
        if (provider != null && provider != Accounts.AccountProvider.UNKNOWN) {
            mProvider = provider;
        } else {
            throw new IllegalArgumentException("unsupported account provider ");
        }
    }

    public ProviderErrorType getProviderErrorType() {
        return mType;
    }

    public Accounts.AccountProvider getProvider() {
        return mProvider;
    }

}
