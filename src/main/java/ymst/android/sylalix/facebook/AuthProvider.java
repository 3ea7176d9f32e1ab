/*
 * Gives the credentials an authenticated service issued, and what kind they are.
 */
package ymst.android.sylalix.facebook;

public interface AuthProvider {
    public String getAccessToken();

    public String getTokenSecret();

    public AuthType getAuthType();
}
