/*
 * Handles a click on the on-screen autofocus button: it sends a main-autofocus analytics event and
 * does nothing more while afInProgress is set. Otherwise it resets the focus state and starts
 * autofocus on TakePictureMain.
 */
package ymst.android.sylalix;

import android.view.View;

import ymst.android.sylalix.util.AnalyticsUtils;
import ymst.android.sylalix.util.AppLog;

class AfClickListener implements View.OnClickListener {
    TakePictureMain main;

    AfClickListener(TakePictureMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View view) {
        AppLog.logInfo("mOnScreenAfButtonListener: onClick");
        AnalyticsUtils.trackEvent(this.main, "Clicks", "Button", "main-autofocus", null, 0);
        if (this.main.afInProgress) {
            AppLog.logInfo("mOnScreenAfButtonListener: mIsAfProcessing=true");
            return;
        }

        // Resets the hold and the focus state to 0 first, so the new run does not start from an
        // earlier result.
        this.main.focusHeld = false;
        this.main.afState = 0;
        this.main.initToneGenerator();
        this.main.doAutoFocus();
    }
}
