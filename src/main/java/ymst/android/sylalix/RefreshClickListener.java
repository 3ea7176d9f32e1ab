/*
 * Forwards every click to the timeline activity's reloadIfConnected method.
 */
package ymst.android.sylalix;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {
    final SocialTimelineActivity activity;

    RefreshClickListener(final SocialTimelineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        activity.reloadIfConnected();
    }
}
