/*
 * Opens the profile screen for the user id stored in the clicked view's tag, after flushing the
 * app log; a null tag opens nothing.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.view.View;

import ymst.android.sylalix.util.AppLog;

public class ProfileClickListener3 implements View.OnClickListener {
    public ProfileClickListener3(SocialTimelineActivity activity) {
        this.activity = activity;
    }

    final SocialTimelineActivity activity;

	@Override
	public void onClick(View v) {
	    AppLog.flush();
	    String userId = (String)v.getTag();
	    if (userId != null) {
	    	AppLog.logInfo("launch profile : user id " + userId);
	    	Intent intent = new Intent(activity, SocialProfileActivity.class);
	    	intent.putExtra("user_id", userId);
	    	// When the id equals the current user's id, the profile screen is flagged as the
	    	// user's own; currentUserId must be non-null for this equals call.
	    	if (activity.currentUserId.equals(userId)) {
	    		intent.putExtra("is_me", true);
	    	}
	    	activity.startActivity(intent);
	    }
	}
}
