/*
 * Checks the weekly reminder path. It seeds sylalix_pref with a linked user whose last launch was
 * two weeks ago, sends the periodic alarm broadcast to the app's own package, and inspects the
 * notification that results. The notification is looked up using the priority of
 * ActivityLogType.SYLALIX_INFORMATION as its notification id. The tap intent is then resolved
 * against the manifest to prove it reaches the top activity.
 */
package ymst.android.sylalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.sylalix.social.api.ActivityLogType;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

/** The reminder alarms of receiver.AlarmReceiver. */
@RunWith(RobolectricTestRunner.class)
public class AlarmTest {
    /**
     * This class has no TestApp.reset step, so the test writes the preferences the receiver reads
     * directly into the application.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void weeklyAlarmRemindsAnInactiveUser() {
        // A linked user whose last launch is two weeks old.
        app.getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE).edit()
                .putString("social_service_id", "42")
                .putLong("the_last_date_activity_launched", System.currentTimeMillis() - 14L * 24 * 60 * 60 * 1000)
                .commit();
        // The shadow records every notification posted through the system NotificationManager,
        // keyed by id.
        ShadowNotificationManager notifications =
                Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        // setPackage limits delivery to this app's receivers. The issue_label extra is the one
        // whose title and text the assertions below expect.
        app.sendBroadcast(new Intent("ymst.android.sylalix.action.PERIODIC_ALARM_NOTI").setPackage(app.getPackageName())
                .putExtra("issue_label", "ISSUE_LABEL_WAITING_FOR_YOU"));
        // Waits until exactly one notification has been posted before reading it.
        TestApp.await(() -> notifications.size() == 1);

        Notification notification = notifications.getNotification(ActivityLogType.SYLALIX_INFORMATION.getPriority());
        assertNotNull(notification);
        assertEquals("Your friends are waiting for you", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Catch up on the new photos in your timeline.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Its tap opens the app's top screen, which leads a linked user to the timeline.
        Intent tap = Shadows.shadowOf(notification.contentIntent).getSavedIntent();
        // The tap carries an internal deep link rather than an explicit component.
        assertEquals("sylalix://SylaLixTop?internal=true", tap.getDataString());
        // queryIntentActivities matches that link against the manifest's intent filters. Exactly
        // one match means no other activity competes for it.
        List<ResolveInfo> targets = app.getPackageManager().queryIntentActivities(tap, 0);
        assertEquals(1, targets.size());
        assertEquals(SylaLixTopActivity.class.getName(), targets.get(0).activityInfo.name);
    }
}
