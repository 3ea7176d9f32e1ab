/*
 * Shutter button handler for TakePictureMain. It stops when an SD card is present but checkMemory
 * reports no room. Otherwise it sends a main-shot event tagged with the default frame, then shoots
 * at once if pendingShots is 0 or starts the timer task if not.
 */
package ymst.android.sylalix;

import android.view.View;

import ymst.android.sylalix.util.AnalyticsUtils;
import ymst.android.sylalix.util.AppLog;

class ScreenShotClickListener implements View.OnClickListener {
    TakePictureMain main;

    ScreenShotClickListener(TakePictureMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View view) {
        AppLog.logInfo("mOnScreenShotButtonListener: onClick");
        // With no SD card, checkSdCard is false and the shot goes ahead without the memory check.
        if((this.main.checkSdCard()) && !this.main.checkMemory()) {
            AppLog.logInfo("mOnScreenShotButtonListener: Out-of-Storage");
            return;
        }

        AnalyticsUtils.trackEvent(this.main, "Clicks", "Button", "main-shot", Integer.toString(this.main.importSource.getDefaultFrame()), 0);
        if (this.main.pendingShots == 0) {
            this.main.takePicture();
        } else {
            this.main.startShotTask();
        }
    }
}
