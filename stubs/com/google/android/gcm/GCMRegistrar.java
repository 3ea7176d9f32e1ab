// Stand-in for the GCM client library (com.google.android.gcm), which no registry serves here: a
// push service stand-in on the device itself. register() gives the app a new registration id the
// way GCM delivers one, as a REGISTRATION broadcast to the app's package: the app's
// GCMBroadcastReceiver hands it to its GCMBaseIntentService, which keeps the id and calls
// onRegistered. A pushed message is a RECEIVE broadcast, which takes the same way to onMessage.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public final class GCMRegistrar {
    static final String INTENT_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String INTENT_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    static final String EXTRA_REGISTRATION_ID = "registration_id";
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    private GCMRegistrar() {
    }

    /**
     * The stand-in push service is on every device.
     */
    public static void checkDevice(Context context) {
    }

    /**
     * Nothing to check: the id and the messages reach whichever receiver the manifest declares.
     */
    public static void checkManifest(Context context) {
    }

    /**
     * Returns "" while the app holds no id.
     */
    public static String getRegistrationId(Context context) {
        // There is no app-version check, unlike the library, which returns "" after the app is
        // updated.
        return getPreferences(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        Intent intent = new Intent(INTENT_REGISTRATION);
        intent.setPackage(context.getPackageName());
        // The senderIds are ignored, and each call makes a new random id.
        intent.putExtra(EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
        context.sendBroadcast(intent);
    }

    static void setRegistrationId(Context context, String registrationId) {
        getPreferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
