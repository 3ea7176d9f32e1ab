// Stand-in for the Metaps Exchanger ad SDK, which no registry serves here: an ad stand-in with no
// ads, so it shows nothing; a finish screen that is asked for is reported as not possible, and the
// activity goes on as it does then.
package com.metaps;

import android.app.Activity;

public final class Exchanger {
    private static final int FINISH_SCREEN = 2;

    private Exchanger() {
    }

    public static void start(Activity activity, String siteId, int mode, boolean testMode) {
    }

    public static void showFinishScreen(Activity activity, ExchangerListener listener, boolean showAlways) {
        listener.onShowNotPossible(activity, FINISH_SCREEN);
    }
}
