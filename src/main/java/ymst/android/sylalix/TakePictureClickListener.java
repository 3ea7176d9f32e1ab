/*
 * Click handler that records a BUTTON_CLICK analytics event with action camera, then opens the
 * picture-taking screen with no extras and no result expected.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.view.View;

import ymst.android.sylalix.util.AnalyticsUtils;

class TakePictureClickListener implements View.OnClickListener {

    final SocialTimelineActivity activity;


    TakePictureClickListener(SocialTimelineActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(View v) {
        activity.logEventWithAction(AnalyticsUtils.Category.BUTTON_CLICK, "camera");
        Intent intent = new Intent(activity, TakePictureMain.class);
        activity.startActivity(intent);
    }

}
