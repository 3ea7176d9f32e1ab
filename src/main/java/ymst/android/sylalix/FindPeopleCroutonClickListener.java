/*
 * Click handler that opens the same find-people screen as FindPeopleClickListener, but marks the
 * launch with the TOP_CROUTON campaign value.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.view.View;

import ymst.android.sylalix.util.ActivityTracerUtils.API_TRACKING_PARAM_CAMPAIGN;

public class FindPeopleCroutonClickListener implements View.OnClickListener {

	final SocialTimelineActivity activity;

	public FindPeopleCroutonClickListener(SocialTimelineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, SocialFindPeopleActivity.class);
		// The extra key comes from getParamKey() and the value from the enum's toString(), so the
		// launch carries the entry point it came from.
		intent.putExtra(API_TRACKING_PARAM_CAMPAIGN.getParamKey(),
				API_TRACKING_PARAM_CAMPAIGN.TOP_CROUTON.toString());
		activity.startActivity(intent);
	}

}
