package ymst.android.sylalix.util;

/**
 * Web host of the museum pages that the BaseActivity screens show. A placeholder to fill in.
 */
public final class ServerConfig {
    public static final String BASE_URL = "https://www.app.example";

    private ServerConfig() {
    }
}
