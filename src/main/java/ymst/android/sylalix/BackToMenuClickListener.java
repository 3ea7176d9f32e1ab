/*
 * Handles a click on the back-to-menu button: it logs the click, sends a main-backtohome analytics
 * event and finishes TakePictureMain.
 */
package ymst.android.sylalix;

import android.view.View;

import ymst.android.sylalix.util.AnalyticsUtils;
import ymst.android.sylalix.util.AppLog;

class BackToMenuClickListener implements View.OnClickListener {
    TakePictureMain main;

    BackToMenuClickListener(TakePictureMain main) {
        this.main = main;
    }

    @Override
    public void onClick(View view) {
        AppLog.logInfo("mOnScreenBackToMenuButtonListener: onClick");
        AnalyticsUtils.trackEvent(this.main, "Clicks", "Button", "main-backtohome", null, 0);
        this.main.finish();
    }
}
