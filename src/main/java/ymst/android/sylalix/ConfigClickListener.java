/*
 * Click handler that opens the Config screen from the timeline activity, passing no extras and
 * expecting no result.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.view.View;

class ConfigClickListener implements View.OnClickListener {

    final SocialTimelineActivity activity;

    ConfigClickListener(SocialTimelineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, Config.class);
        activity.startActivity(intent);
    }

}
