/*
 * Holder for the API base URL constant, with a private constructor so it is never instantiated.
 */
package ymst.android.sylalix.api.util;

public class Endpoint {

    private Endpoint() {}

    public static final String BASE_URL = "https://api.app.example";
}
