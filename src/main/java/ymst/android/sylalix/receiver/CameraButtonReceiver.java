package ymst.android.sylalix.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import ymst.android.sylalix.TakePictureMain;
import ymst.android.sylalix.util.FlurryUtils;

/**
 * Receive Camera Button click
 * 
 */
public class CameraButtonReceiver extends BroadcastReceiver {
    private SharedPreferences preferences;

    /**
     * Handles CAMERA BUTTON action.
     * 
     * <p>
     * If 'Camera Button' setting is not set, show dialog to ask user settings.
     * </p>
     * 
     * <p>
     * If 'Camera Button' enabled, start this application.
     * </p>
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // Mode 0 is Context.MODE_PRIVATE. This is the same "sylalix_pref" file that the other
            // receivers and the GCM service read.
            preferences = context.getApplicationContext().getSharedPreferences(
                    "sylalix_pref", 0);
            // contains() tells "never chosen" apart from "chosen false", because getBoolean
            // returns false in both cases.
            boolean contains_key = preferences.contains("launch_sylalix_using_camera_button");
            boolean launch_sylalix = preferences.getBoolean(
                    "launch_sylalix_using_camera_button", false);

            // Other actions are ignored, even though the preferences were already read.
            if ((Intent.ACTION_CAMERA_BUTTON).equalsIgnoreCase(intent.getAction())) {

                Intent newIntent = new Intent(context, TakePictureMain.class);

                // No choice stored yet: the broadcast is aborted so no other camera app opens, and
                // the app opens with the ask-settings action. NO_HISTORY and EXCLUDE_FROM_RECENTS
                // keep that prompt out of the back stack and recents. This branch returns without
                // logging an event.
                if (!contains_key) {

                    // abort this broadcast
                    this.abortBroadcast();

                    // launch sylalix to ask user settings
                    newIntent.setAction("com.sylalix.action.ASK_USER_CAMERA_BUTTON_SETTING");
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    context.startActivity(newIntent);
                    return;

                } else if (launch_sylalix) {

                    // abort this broadcast
                    this.abortBroadcast();

                    // start sylalix using shared preference settings
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    newIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                    context.startActivity(newIntent);
                    FlurryUtils.logDeprecatedEvent(context, "Clicks", "Button",
                            "ACTION_CAMERA_BUTTON", "launchSylaLix", 0);

                } else {

                    // do not abort this broadcast, so other camera application
                    // will launch
                    FlurryUtils.logDeprecatedEvent(context, "Clicks", "Button",
                            "ACTION_CAMERA_BUTTON", "launchOtherCamera", 0);

                }
            }
        }
    }
}
