// Stand-in for the GCM client library (com.google.android.gcm), which no registry serves here: the
// receiver of the GCM broadcasts (REGISTRATION, RECEIVE), which starts the app's
// GCMBaseIntentService with each of them.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        // No wake lock is held while the service starts, unlike the library's receiver.
        Intent service = new Intent(intent);
        service.setClassName(context, getGCMIntentServiceClassName(context));
        context.startService(service);
    }

    /**
     * The service that handles the broadcasts; by default GCMIntentService in the app's package.
     */
    protected String getGCMIntentServiceClassName(Context context) {
        return context.getPackageName() + ".GCMIntentService";
    }
}
