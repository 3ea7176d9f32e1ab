/*
 * Builds the Retrofit FarewellClient against a fixed endpoint with request logging off. Each
 * build() call creates a new RestAdapter and a new proxy, so repeated calls give separate clients.
 */
package ymst.android.sylalix.farewell;

import retrofit.RestAdapter;

public class FarewellClientBuilder {
    private static final String BASE_URL = "https://status.app.example";
    private static final RestAdapter.LogLevel LOG_LEVEL = RestAdapter.LogLevel.NONE;

    public FarewellClient build() {
        return new RestAdapter.Builder().setEndpoint(BASE_URL)
                                        .setLogLevel(LOG_LEVEL)
                                        .build()
                                        .create(FarewellClient.class);
    }
}
