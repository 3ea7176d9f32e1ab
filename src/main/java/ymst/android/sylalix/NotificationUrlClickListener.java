/*
 * Click handler for a tips notification button that carries a label and a URL. It reports the
 * label as a PushMsg click event, asks the activity to open the parsed URI, and then finishes the
 * dialog.
 */
package ymst.android.sylalix;

import android.net.Uri;
import android.view.View;

import ymst.android.sylalix.util.AnalyticsUtils;
import ymst.android.sylalix.util.AppLog;

class NotificationUrlClickListener implements View.OnClickListener {
    TipsNotificationDialogActivity activity;
    String label;
    String url;

    NotificationUrlClickListener(TipsNotificationDialogActivity activity, String label, String url) {
        super();
        this.activity = activity;
        this.label = label;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        AnalyticsUtils.trackEvent(this.activity, "PushMsg", "Action", "Click", this.label, 0);
        try {
            this.activity.launchUri(this.activity, Uri.parse(this.url));
        }
        catch(Exception e) {
            AppLog.logError(e);
        }

        this.activity.finish();
    }
}
