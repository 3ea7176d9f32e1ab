/*
 * Reports whether the active network is connected and not roaming, and logs which case applies. A
 * roaming connection counts as unavailable.
 */
package ymst.android.sylalix.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityUtils {

    @TargetApi(3)
    public static boolean isAvailable(Context context) {
        boolean result = false;

        ConnectivityManager cm = null;
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo state = null;
        state = cm.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when there is no active network, which is reported as
        // unavailable.
        if (state != null && state.isConnected()) {
            // NOTE : state.isConnected() returns TRUE as long as a roaming connection is available
            if (state.isRoaming()) { // TYPE_ROAMING
                Log.d("Roaming.");
            } else { // NORMAL
                Log.d("Internet is available. (" + state.getTypeName() + ", value=" + state.getType()
                        + ")");
                // Only a connected network that is not roaming yields true.
                result = true;
            }
        } else {
            Log.d("Internet is not available.");
        }

        return result;
    }

}
