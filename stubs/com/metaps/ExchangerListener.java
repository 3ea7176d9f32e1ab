// Stand-in for the Metaps Exchanger ad SDK, which no registry serves here: what an activity hears
// of the ad screens that Exchanger shows.
package com.metaps;

import android.app.Activity;

public interface ExchangerListener {

    void onDismiss(Activity activity, int screenType);

    void onShow(Activity activity);

    boolean onShowNotPossible(Activity activity, int screenType);

    void onStartWaiting(Activity activity);
}
