/*
 * Dialog button handler that, whichever button is pressed, stores shortcut_dialog_shown as true in
 * the preferences and logs a top-shortcut-dialog button click with the value no through
 * FlurryUtils.
 */
package ymst.android.sylalix;

import android.content.DialogInterface;

import ymst.android.sylalix.util.FlurryUtils;

class ShortcutDialogClickListener implements DialogInterface.OnClickListener {
    final SocialTimelineActivity activity;

    ShortcutDialogClickListener(final SocialTimelineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        activity.prefs.edit().putBoolean("shortcut_dialog_shown", true).commit();
        FlurryUtils.logDeprecatedEvent(activity.getApplicationContext(), "Clicks", "Button", "top-shortcut-dialog", "no", 0);
    }
}
