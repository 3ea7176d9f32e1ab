/*
 * Passes the network-availability check to ConnectivityUtils.isAvailable with the same context,
 * adding no logic of its own.
 */
package ymst.android.sylalix.util;

import android.content.Context;

/**
 * The social screens' name for ConnectivityUtils.isAvailable.
 */
public final class NetworkUtils {

    private NetworkUtils() {
    }

    public static boolean isNetworkAvailable(final Context context) {
        return ConnectivityUtils.isAvailable(context);
    }
}
