/*
 * Common view of a signed-in social account's credentials and user name.
 */
package ymst.android.sylalix.socialService;

public interface AccountProviderInterface {
	public AccountProviderTokenType getTokenType();
	public String getAccessToken();
	public String getAccessTokenSecret();
	public String getUserName();
}
