/*
 * Close button handler for the tips notification dialog. It sends a PushMsg click event labelled
 * Close and finishes the activity without opening anything.
 */
package ymst.android.sylalix;

import android.view.View;

import ymst.android.sylalix.util.AnalyticsUtils;

class NotificationCloseClickListener implements View.OnClickListener {
    TipsNotificationDialogActivity owner;

    NotificationCloseClickListener(TipsNotificationDialogActivity owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        AnalyticsUtils.trackEvent(this.owner, "PushMsg", "Action", "Click", "Close", 0);
        this.owner.finish();
    }
}
