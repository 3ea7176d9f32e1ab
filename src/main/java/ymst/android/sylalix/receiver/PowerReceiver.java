package ymst.android.sylalix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ymst.android.sylalix.util.PushNotifier;

/**
 * Power state Receiver.
 * 
 * <p>
 * Registers for GCM again when a broadcast is received.
 * </p>
 * 
 */
public class PowerReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context is passed instead of the receiver context, which is only meant
        // to be used during onReceive. Registration runs again on every broadcast received.
        Context applicationContext = context.getApplicationContext();
        PushNotifier.registerForGcm(applicationContext, false);
    }
}
