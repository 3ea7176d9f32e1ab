// Stand-in for the Adlantis ad SDK's AdManager, which no registry serves here: an ad stand-in whose
// install conversion goes nowhere and shows nothing.
package jp.adlantis.android;

import android.content.Context;

public class AdManager {
    private static final AdManager instance = new AdManager();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return instance;
    }

    public void sendConversionTag(Context context, String conversionTag) {
    }
}
