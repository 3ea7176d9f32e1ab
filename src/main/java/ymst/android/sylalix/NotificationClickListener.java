/*
 * Click handler for the tab bar activity that opens SocialNotificationActivity with a plain
 * explicit intent carrying no extras.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.view.View;

class NotificationClickListener implements View.OnClickListener {
	final TabBarActivity activity;

	NotificationClickListener(TabBarActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, SocialNotificationActivity.class);
		activity.startActivity(intent);
	}
}
