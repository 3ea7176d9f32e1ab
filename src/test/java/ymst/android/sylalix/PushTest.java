/*
 * Drives the app's broadcast receivers as the system would: a push arrives as a GCM RECEIVE
 * broadcast whose handling runs in a started service, and the tests inspect the result through
 * Robolectric's shadow notification manager. Most pushes carry an activity log fetched from the
 * server after a real action, so the notification text reflects server data. Others are built by
 * hand for log types that no shown call creates. A notification is looked up by its type's
 * priority, which serves as the notification id. The intent saved in its content PendingIntent
 * shows which screen a tap opens. The last tests cover the camera-button, install-referrer and
 * power-connected receivers.
 */
package ymst.android.sylalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.google.android.gcm.GCMRegistrar;
import com.sylalix.social.api.ActivityLogType;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNotificationManager;

/** Push messages through the GCM stand-in, and the app's other broadcast receivers. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The preferences holding the push switches, unread count, refresh token and other keys these
     * tests set and read.
     */
    private final SharedPreferences prefs = TestApp.prefs();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Shadow of the system notification manager, used to look notifications up by id and count
     * them.
     */
    private final ShadowNotificationManager notifications = Shadows.shadowOf(manager);
    private String ann, bob, annId, bobId;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        ann = TestApp.createAccount("ann@example.com", "ann", "secret1");
        bob = TestApp.createAccount("bob@example.com", "bob", "secret2");
        annId = TestApp.id(ann);
        // Here bob's id comes from TestApp.id, as no profile update is needed.
        bobId = TestApp.id(bob);
        TestApp.signInAndLoadMe("ann", "secret1");
    }

    /** Ann's newest activity log of the type ("me" or "following"), as the server gives it. */
    private JSONObject newestLog(String type) throws Exception {
        // Index 0 of the returned list is taken as the newest log.
        return TestApp.call("GET", "/v2/activity_logs.json?type=" + type, ann, null).getJSONArray("activity_logs").getJSONObject(0);
    }

    /**
     * Pushes the message as GCM does: a RECEIVE broadcast to the app, whose receiver starts the
     * intent service; returns once the service has handled it.
     */
    private void push(String key, String value) {
        // The package and a category equal to the package name address the broadcast to this app's
        // receiver. runStartedServices then runs the intent service that the receiver started, so
        // the notification exists on return.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .addCategory(app.getPackageName()).putExtra(key, value));
        TestApp.runStartedServices();
    }

    private void pushNewest(String type) throws Exception {
        // The whole log goes as one JSON string under the activity_log key.
        push("activity_log", newestLog(type).toString());
    }

    private Notification posted(ActivityLogType type) {
        // Because the priority is the id, each log type has at most one notification, and a second
        // push of the same type replaces the first (see the size check of 1 below).
        return notifications.getNotification(type.getPriority());
    }

    private static String title(Notification n) {
        // String.valueOf turns a missing title into "null" rather than throwing.
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    private static String text(Notification n) {
        return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static Intent opened(Notification n) {
        return Shadows.shadowOf(n.contentIntent).getSavedIntent();
    }

    private void favorite(String photoId) {
        // Bob likes the photo, which adds a log to ann's "me" list.
        TestApp.call("POST", "/v2/photos/" + photoId + "/favorite.json", bob, null);
    }

    @Test
    public void aPushBuildsTheNotificationAndOpeningItOpensTheScreenItNames() throws Exception {
        // Bob has a profile icon, as the app's icon upload gives one.
        TestApp.call("PUT", "/v2/users/me.json", bob, new JSONObject()
                .put("profile_icon_register_key", TestApp.upload("sylalix_profile_icon", 48, 48)));
        favorite(TestApp.postPhoto(ann, "sunset").getString("id"));
        pushNewest("me");

        // Bob's icon is downloaded first, then shown as the large icon.
        TestApp.await(() -> posted(ActivityLogType.MY_PHOTO_FAVORITED) != null);
        Notification n = posted(ActivityLogType.MY_PHOTO_FAVORITED);
        assertTrue(n.getLargeIcon() != null);
        assertEquals("New like", title(n));
        assertEquals("bob liked your photo.", text(n));
        assertEquals("bob liked your photo.", String.valueOf(n.tickerText));
        // Each posted push raises the stored unread count, here from 0 to 1.
        assertEquals(1, prefs.getInt("unread_notification_count", 0));
        Intent open = opened(n);
        assertEquals(SocialNotificationActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("my_photo_favorited", open.getStringExtra("pending_intent_type"));

        SocialNotificationActivity screen = TestApp.launch(open);
        // Opening the notification screen removes the notification.
        TestApp.await(() -> posted(ActivityLogType.MY_PHOTO_FAVORITED) == null);
        TextView row = (TextView) screen.findViewById(R.id.social_activity_item_message);
        assertEquals("bob liked your photo.", row.getText().toString());
        // Opened alone in its task, closing it leads into the app.
        screen.findViewById(R.id.action_bar_modal_close_block_right).performClick();
        // With no other screen behind it, the close button starts the timeline and finishes the
        // notification screen.
        assertEquals(SocialTimelineActivity.class.getName(), Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pushesOfOneKindAreCountedUntilTheListIsSeen() throws Exception {
        favorite(TestApp.postPhoto(ann, "sunset").getString("id"));
        pushNewest("me");
        favorite(TestApp.postPhoto(ann, "sea").getString("id"));
        pushNewest("me");
        Notification n = posted(ActivityLogType.MY_PHOTO_FAVORITED);
        assertEquals("New likes", title(n));
        // The second like of the same kind is counted, giving 2: the plural title and "bob and 1
        // other", still in a single notification.
        assertEquals("bob and 1 other liked your photo.", text(n));
        assertEquals(1, notifications.size());

        TestApp.launch(opened(n));
        TestApp.await(() -> posted(ActivityLogType.MY_PHOTO_FAVORITED) == null);
        // After the list has been seen the count restarts, so pushing the same log again gives the
        // singular title.
        pushNewest("me");
        assertEquals("New like", title(posted(ActivityLogType.MY_PHOTO_FAVORITED)));
    }

    @Test
    public void pushesTurnedOffSignedOutOrNotForThisVersionPostNothing() throws Exception {
        favorite(TestApp.postPhoto(ann, "sunset").getString("id"));
        JSONObject log = newestLog("me");
        // With the like switch off, the like push posts nothing. Removing the key below restores
        // the default.
        prefs.edit().putBoolean("push_notification_liked_enable", false).commit();
        push("activity_log", log.toString());
        assertEquals(0, notifications.size());

        prefs.edit().remove("push_notification_liked_enable").commit();
        // The activity_logs key carries an array. A log requiring min_app_version 2 is dropped,
        // while one with max_app_version 1 is posted.
        push("activity_logs", new JSONArray().put(new JSONObject(log.toString()).put("min_app_version", 2)).toString());
        assertEquals(0, notifications.size());

        push("activity_logs", new JSONArray().put(new JSONObject(log.toString()).put("max_app_version", 1)).toString());
        assertEquals(1, notifications.size());

        manager.cancelAll();
        // cancelAll clears the notification just posted. Removing the refresh token leaves the app
        // signed out, and then a valid push posts nothing.
        prefs.edit().remove("social_service_refresh_token").commit();
        push("activity_log", log.toString());
        assertEquals(0, notifications.size());
    }

    @Test
    public void aFollowingsPhotoOpensTheTimelineAndAFriendJoiningOpensTheirProfile() throws Exception {
        TestApp.relate(ann, bobId, "follow");
        TestApp.postPhoto(bob, "mountain");
        // Ann follows bob, so his new photo is the newest log in her "following" list.
        pushNewest("following");
        Notification post = posted(ActivityLogType.FOLLOWINGS_POSTS_PHOTO);
        assertEquals("New photo", title(post));
        assertEquals("bob posted a new photo.", text(post));
        assertEquals(SocialTimelineActivity.class.getName(), opened(post).getComponent().getClassName());

        JSONObject bobUser = TestApp.call("GET", "/v2/users/" + bobId + ".json", ann, null).getJSONObject("user");
        // Built by hand; subject_user is bob's user object exactly as the server returns it.
        push("activity_log", new JSONObject().put("type", "connected_user_start_using_sylalix")
                .put("subject_user", bobUser).put("subject_users_count", 1).toString());
        Notification joined = posted(ActivityLogType.CONNECTED_USER_START_USING_SYLALIX);
        assertEquals("Your friend bob started using SylaLix.", text(joined));
        assertEquals(SocialProfileActivity.class.getName(), opened(joined).getComponent().getClassName());
        // A tap opens bob's profile by passing his id as the user_id extra.
        assertEquals(bobId, opened(joined).getStringExtra("user_id"));
    }

    @Test
    public void anInformationPushOpensItsDialogAndItsLink() throws Exception {
        String link = "https://www.example.com/news";
        push("activity_log", new JSONObject().put("type", "sylalix_information").put("issue_label", "news-1")
                .put("display_type", "dialog").put("action_type", "open_external_application").put("location", link)
                .put("notification_ticker", "News").put("notification_title", "Big news").put("notification_body", "Read it")
                .put("dialog_title", "New filters").put("dialog_body", "Ten new filters<br/>for you")
                .put("dialog_type", "action_button").put("dialog_action_button_label", "Show me").toString());
        Notification n = posted(ActivityLogType.SYLALIX_INFORMATION);
        assertEquals("Big news", title(n));
        assertEquals("Read it", text(n));

        // A dialog-type information opens the notification screen, which starts the dialog
        // activity. The body's <br/> shows as a line break.
        SocialNotificationActivity screen = TestApp.launch(opened(n));
        TipsNotificationDialogActivity dialog = TestApp.startNext(screen);
        assertEquals("New filters", ((TextView) dialog.findViewById(R.id.tipsnotificationdialog_title)).getText().toString());
        assertEquals("Ten new filters\nfor you", ((TextView) dialog.findViewById(R.id.tipsnotificationdialog_text)).getText().toString());
        TextView action = (TextView) dialog.findViewById(R.id.tipsnotificationdialog_button_action);
        assertEquals("Show me", action.getText().toString());
        // The action button opens the log's location through an ACTION_VIEW intent.
        action.performClick();
        Intent view = Shadows.shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());

        // A feed information opens its link straight from the notification.
        push("activity_log", new JSONObject().put("type", "sylalix_information").put("issue_label", "news-2")
                .put("display_type", "feed").put("action_type", "open_internal_activity").put("location", "sylalix://SocialTimeline")
                .put("notification_title", "Timeline").put("message_body", "See your timeline").toString());
        // For a feed-type information, the notification's own intent is already the ACTION_VIEW of
        // its location.
        Intent feed = opened(posted(ActivityLogType.SYLALIX_INFORMATION));
        assertEquals(Intent.ACTION_VIEW, feed.getAction());
        assertEquals("sylalix://SocialTimeline", feed.getDataString());
    }

    // ---- the other receivers

    @Test
    public void theCameraButtonAsksThenOpensTheCameraAsTheUserChose() {
        Intent button = new Intent(Intent.ACTION_CAMERA_BUTTON);
        app.sendOrderedBroadcast(button, null);
        TestApp.await(() -> true);
        // With no choice stored, the camera button starts TakePictureMain with the action that
        // asks the user.
        Intent ask = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(TakePictureMain.class.getName(), ask.getComponent().getClassName());
        assertEquals("com.sylalix.action.ASK_USER_CAMERA_BUTTON_SETTING", ask.getAction());

        TestApp.thumbnailService();
        TestApp.launch(ask);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Open SylaLix when the camera button is pressed?", Shadows.shadowOf(prompt).getMessage().toString());
        // Accepting stores launch_sylalix_using_camera_button as true. After that a press starts
        // TakePictureMain with no action.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.await(() -> prefs.getBoolean("launch_sylalix_using_camera_button", false));
        // Clears the earlier started activities so that the next check sees only the second press.
        Shadows.shadowOf(app).clearNextStartedActivities();
        app.sendOrderedBroadcast(button, null);
        TestApp.await(() -> true);
        Intent camera = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(TakePictureMain.class.getName(), camera.getComponent().getClassName());
        assertNull(camera.getAction());

        // With the stored choice false, a press starts no activity.
        prefs.edit().putBoolean("launch_sylalix_using_camera_button", false).commit();
        app.sendOrderedBroadcast(button, null);
        TestApp.await(() -> true);
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theInstallReferrerIsStored() {
        // The referrer extra is stored unchanged under install_referrer.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=friend"));
        TestApp.await(() -> true);
        assertEquals("utm_source=friend", prefs.getString("install_referrer", null));
    }

    @Test
    public void pluggingInThePowerRegistersForPushes() {
        TestApp.runStartedServices();
        // Clearing GCM's preferences removes any stored registration id. A non-empty id afterwards
        // must therefore come from the registration that the power-connected broadcast starts.
        app.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE).edit().clear().commit();
        app.sendBroadcast(new Intent(Intent.ACTION_POWER_CONNECTED));
        TestApp.runStartedServices();
        assertTrue(GCMRegistrar.getRegistrationId(app).length() > 0);
    }
}
