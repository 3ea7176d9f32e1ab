/*
 * Builds a launcher install broadcast that wraps a main-action intent for the camera screen, named
 * and iconed from the app's resources. It then saves the answered flag and logs the choice.
 */
package ymst.android.sylalix;

import android.content.DialogInterface;
import android.content.Intent;

import ymst.android.sylalix.util.AnalyticsUtils;

/**
 * Asks the launcher for a home-screen shortcut to the camera and marks the shortcut dialog as
 * answered.
 */
class ShortcutDialogOkListener implements DialogInterface.OnClickListener {
    final SocialTimelineActivity activity;

    ShortcutDialogOkListener(final SocialTimelineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final Intent camera = new Intent(activity.getApplicationContext(), TakePictureMain.class);
        // ACTION_MAIN makes the shortcut start the camera screen as an entry point.
        camera.setAction(Intent.ACTION_MAIN);
        // Only launchers that listen for this action add the shortcut; the broadcast sends no
        // result back.
        final Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, camera);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
                Intent.ShortcutIconResource.fromContext(activity, R.drawable.icon));
        activity.sendBroadcast(shortcut);
        // commit writes the flag synchronously, so it is stored before this handler returns.
        activity.prefs.edit().putBoolean("shortcut_dialog_shown", true).commit();
        // Logs this choice as "yes".
        AnalyticsUtils.trackEvent(activity.getApplicationContext(), "Clicks", "Button", "top-shortcut-dialog", "yes", 0);
    }
}
