/*
 * Keeps the publish-to-Facebook toggle and the publish_facebook_timeline_enable preference in step
 * with the server's user preferences. On success the server value is applied to both the toggle
 * and the stored preference. On failure only the toggle is flipped back, the stored preference is
 * left unchanged, and the error message is shown as a toast.
 */
package ymst.android.sylalix;

import android.content.SharedPreferences;
import android.widget.Toast;

import com.sylalix.social.api.UserPreferences;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.ToastUtils;

class TimelineToggleCallback extends ResponseCallback{
	final SocialConfigureActivity activity;

	TimelineToggleCallback(SocialConfigureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPrepare() {
		// Do nothing
	}

	void applyTimelineSetting(UserPreferences preferences) {
		// A null preferences result counts as enabled.
		boolean isChecked = true;
		if (preferences != null) {
			isChecked = preferences.isFacebookPublishActions();
		}
		// The activity's listener is detached while the state is set so that it does not fire for
		// this programmatic change, and it is reattached afterwards.
		activity.publishActivityToggle.setOnCheckedChangeListener(null);
		activity.publishActivityToggle.setChecked(isChecked);
		activity.publishActivityToggle.setOnCheckedChangeListener(activity);
		SharedPreferences.Editor editor = activity.prefs.edit();
		editor.putBoolean("publish_facebook_timeline_enable", isChecked);
		editor.commit();
	}

	@Override
	public void onSuccess(Object result) {
		applyTimelineSetting((UserPreferences)result);
	}

	@Override
	public void onCancelled() {
		// Do nothing
	}

	@Override
	public void onFailure(ApiException exception) {
		AppLog.logError(exception);
		// revert the toggle without triggering the listener
		boolean isChecked = activity.publishActivityToggle.isChecked();
		activity.publishActivityToggle.setOnCheckedChangeListener(null);
		activity.publishActivityToggle.setChecked(!isChecked);
		activity.publishActivityToggle.setOnCheckedChangeListener(activity);
		ToastUtils.showToast(activity.getApplicationContext(), exception.getLocalizedMessage(), Toast.LENGTH_SHORT);
	}
}
