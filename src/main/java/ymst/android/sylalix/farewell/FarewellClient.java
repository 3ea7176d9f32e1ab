/*
 * Retrofit interface whose single call fetches /status.json asynchronously and hands the parsed
 * Farewell to the callback.
 */
package ymst.android.sylalix.farewell;

import retrofit.Callback;
import retrofit.http.GET;

public interface FarewellClient {
    @GET("/status.json") void getStatusAsync(Callback<Farewell> callback);
}
