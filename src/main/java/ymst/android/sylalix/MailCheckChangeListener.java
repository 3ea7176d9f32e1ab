/*
 * Reacts to a mail notification checkbox. It logs the toggle as an analytics click event. Then, if
 * Config has a social session, it writes the new value into the session's mail events for this
 * row's setting and refreshes the social settings.
 */
package ymst.android.sylalix;

import android.widget.CompoundButton;

import com.sylalix.social.api.MailNotificationEvents;

import java.util.Locale;

import ymst.android.sylalix.util.FlurryUtils;

class MailCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final SettingToggleBinder rowBinder;

    MailCheckChangeListener(SettingToggleBinder binder) {
        rowBinder = binder;
    }

    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The label comes from the setting name; for example, MYPHOTO_COMMENTED gives
        // config-mail-myphoto_commented. Locale.US keeps the lowercasing the same whatever the
        // device locale.
        FlurryUtils.logEvent(rowBinder.activity.getApplicationContext(), "Clicks", "Button",
                "config-mail-" + rowBinder.settingType.toString().toLowerCase(Locale.US),
                isChecked ? "On" : "Off", 0);

        // Without a session, only the analytics event is logged and the new value is not stored.
        if (rowBinder.activity.socialSession != null) {
            MailNotificationEvents mailEvents = rowBinder.activity.socialSession
                    .getMailNotificationEvents();
            rowBinder.applySetting(mailEvents, isChecked);

            rowBinder.activity.refreshSocialSettings();
        }
    }
}
