/*
 * Opens the Config activity from the timeline activity with a plain intent that carries no extras.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.view.View;

class OpenConfigClickListener2 implements View.OnClickListener {
    final SocialTimelineActivity activity;

    OpenConfigClickListener2(final SocialTimelineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        final Intent openConfig = new Intent(activity, Config.class);
        activity.startActivity(openConfig);
    }
}
