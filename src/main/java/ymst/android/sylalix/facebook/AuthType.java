/*
 * Tells callers whether a provider gives a token alone or a token with its secret.
 */
package ymst.android.sylalix.facebook;

public enum AuthType {
    ACESSS_TOKEN,
    TOKEN_AND_SECRET
}
