/*
 * Keeps publishActivityToggle in step with the server's Facebook publish setting. On success the
 * toggle is set from the returned preferences and the value is stored locally; on failure the
 * toggle is flipped back. Both paths detach the activity's change listener while changing the
 * toggle and reattach it afterwards, so the change made in code does not reach that listener.
 */
package ymst.android.sylalix;

import android.content.SharedPreferences;
import android.widget.Toast;

import com.sylalix.social.api.UserPreferences;
import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.ToastUtils;

class TimelineToggleCallback2 extends ResponseCallback {

    final SocialCreateAccountActivity activity;

    TimelineToggleCallback2(SocialCreateAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancelled() {
        // do nothing
    }

    @Override
    public void onFailure(ApiException e) {
        // reset toggle
        AppLog.logError(e);
        // Example: if the toggle reads checked when the failure arrives, it is set back to
        // unchecked.
        boolean checked = activity.publishActivityToggle.isChecked();
        activity.publishActivityToggle.setOnCheckedChangeListener(null);
        activity.publishActivityToggle.setChecked(!checked);
        activity.publishActivityToggle.setOnCheckedChangeListener(activity);
        // show toast
        ToastUtils.showToast(activity.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT);
    }

    @Override
    public void onPrepare() {
        // do nothing
    }

    @Override
    public void onSuccess(Object response) {
        onTimelineToggleLoaded((UserPreferences) response);
    }

    public void onTimelineToggleLoaded(UserPreferences pref) {
        // A null preferences object counts as enabled, so the toggle and the stored value both
        // default to true.
        boolean checked = (null != pref) ? pref.isFacebookPublishActions() : true;
        activity.publishActivityToggle.setOnCheckedChangeListener(null);
        activity.publishActivityToggle.setChecked(checked);
        activity.publishActivityToggle.setOnCheckedChangeListener(activity);
        // commit writes synchronously, and the boolean it returns is ignored.
        SharedPreferences.Editor editor = activity.preferences3.edit();
        editor.putBoolean("publish_facebook_timeline_enable", checked);
        editor.commit();
    }
}
