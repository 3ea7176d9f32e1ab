/*
 * Routes the GCM library receiver's broadcasts to the intent service named below, so push messages
 * reach GCMIntentService.
 */
package ymst.android.sylalix.receiver;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

/* (non-Javadoc)
 * @see com.google.android.gcm.GCMBroadcastReceiver
 */
public class GCMReceiver extends GCMBroadcastReceiver {

    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return "ymst.android.sylalix.service.GCMIntentService";
    }

}
