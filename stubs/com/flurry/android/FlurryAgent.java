// Stand-in for the Flurry analytics SDK's FlurryAgent, which no registry serves here: an analytics
// stand-in that sends nothing and shows nothing. (The obfuscated internals of the SDK in
// src/main/java/com/flurry/android stay out of the build: nothing calls them.)
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void setLogEvents(boolean enabled) {
    }

    public static void onStartSession(Context context, String apiKey) {
    }

    public static void onEndSession(Context context) {
    }

    public static void logEvent(String eventId) {
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
    }
}
