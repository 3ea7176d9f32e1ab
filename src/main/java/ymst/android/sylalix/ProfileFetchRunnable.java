/*
 * Fetches the Facebook user's id and name, builds the Graph API picture URL from the id, and posts
 * ProfileUpdateRunnable to the activity's handler to show both.
 */
package ymst.android.sylalix;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import ymst.android.sylalix.util.AppLog;

class ProfileFetchRunnable implements Runnable {
	final SocialConfigureActivity activity;

	ProfileFetchRunnable(SocialConfigureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		String url = null;
		String name = null;
		String id = null;
		JSONObject json = null;
		try {
			json = activity.facebookAuth.fetchUserProfile("id", "name");
		} catch (JSONException e) {
			// A JSONException is logged and leaves json null, so nothing is posted.
			AppLog.logError(e);
		}
		if (json != null) {
			id = json.optString("id");
			name = json.optString("name");
			url = String.format(Locale.US, "https://graph.facebook.com/%s/picture", id);
			activity.handler.post(new ProfileUpdateRunnable(this, url, name));
		}
	}
}
