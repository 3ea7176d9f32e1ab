// Stand-in for the Facebook Android SDK 3.x, which no registry serves here: the install-conversion
// report for ads, which has no Facebook server to go to, so it does nothing.
package com.facebook;

import android.content.Context;

public final class Settings {

    private Settings() {
    }

    public static void publishInstallAsync(Context context, String applicationId) {
    }
}
