/*
 * Click handler that flushes the app log, then opens the user listing screen with type 2 for the
 * photo id in the view's tag, for request code 1. A null tag does nothing beyond the flush.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.view.View;

import ymst.android.sylalix.util.AppLog;

public class UserListClickListener implements View.OnClickListener {

	final SocialTimelineActivity activity;

	public UserListClickListener(SocialTimelineActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {

		AppLog.flush();

		String photoId = (String) v.getTag();
		if (photoId != null) {
			activity.requestIntent = new Intent(activity,
					SocialUserListingActivity.class);
			activity.requestIntent.putExtra(
					"type",
					2);
			activity.requestIntent.putExtra(
					"photo_id", photoId);
			activity.startActivityForResult(activity.requestIntent,
					1);
		}
	}

}
