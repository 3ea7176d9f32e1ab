/*
 * Reacts to a push notification checkbox. It logs the toggle as an analytics click event. Then, if
 * Config has a social session, it writes the new value into the session's push events for this
 * row's setting and refreshes the social settings.
 */
package ymst.android.sylalix;

import android.widget.CompoundButton;

import com.sylalix.social.api.PushNotificationEvents;

import java.util.Locale;

import ymst.android.sylalix.util.FlurryUtils;

class PushCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final SettingToggleBinder rowBinder;

    PushCheckChangeListener(SettingToggleBinder binder) {
        rowBinder = binder;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The label comes from the setting name; for example, MYSELF_FOLLOWED gives
        // config-push-myself_followed. Locale.US keeps the lowercasing the same whatever the
        // device locale.
        FlurryUtils.logEvent(rowBinder.activity.getApplicationContext(), "Clicks", "Button",
                "config-push-" + rowBinder.settingType.toString().toLowerCase(Locale.US),
                isChecked ? "On" : "Off", 0);

        // Without a session, only the analytics event is logged and the new value is not stored.
        if (rowBinder.activity.socialSession != null) {
            PushNotificationEvents pushEvents = rowBinder.activity.socialSession
                    .getPushNotificationEvents();
            rowBinder.applySetting(pushEvents, isChecked);

            rowBinder.activity.refreshSocialSettings();
        }
    }
}
