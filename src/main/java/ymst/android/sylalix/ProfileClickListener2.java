/*
 * Opens SocialProfileActivity for the user in the given activity log. It passes that user's id
 * under user_id, and the TOP_FOLLOWBACK_CROUTON campaign value under the tracking parameter key.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.view.View;

import com.sylalix.social.api.ConnectedUserActivityLog;

import ymst.android.sylalix.util.ActivityTracerUtils.API_TRACKING_PARAM_CAMPAIGN;

class ProfileClickListener2 implements View.OnClickListener {
    final SocialTimelineActivity activity;
    final ConnectedUserActivityLog tag;

    ProfileClickListener2(final SocialTimelineActivity activity, final ConnectedUserActivityLog tag) {
        this.activity = activity;
        this.tag = tag;
    }

    @Override
    public void onClick(final View v) {
        final Intent profile = new Intent(activity.getApplicationContext(), SocialProfileActivity.class);
        // The log must hold a user, since getUser() is dereferenced without a check.
        profile.putExtra("user_id", tag.getUser().getUserId());
        profile.putExtra(API_TRACKING_PARAM_CAMPAIGN.getParamKey(), API_TRACKING_PARAM_CAMPAIGN.TOP_FOLLOWBACK_CROUTON.toString());
        activity.startActivity(profile);
    }
}
