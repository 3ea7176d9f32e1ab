/*
 * Tells callers whether an account supplies a lone token or a token-and-secret pair.
 */
package ymst.android.sylalix.socialService;

public enum AccountProviderTokenType {
	ACESSS_TOKEN,
	TOKEN_AND_SECRET,
}
