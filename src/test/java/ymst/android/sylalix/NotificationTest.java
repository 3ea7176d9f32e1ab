/*
 * Exercises the "for me" and "followings" activity-log screens, the unread badge and the version
 * check against the in-process SocialServer through TestApp. Each test seeds accounts and actions
 * with REST calls, signs in, launches a screen and reads rows from its pull-to-refresh list. The
 * rows helper idles the main looper first and keeps only visible item roots, so header, footer and
 * other rows without that root are not counted. The version-check tests move between days by
 * rewriting the last_confirmation_date preference and choose the server's answer through
 * SocialServer.newerVersionPriority. ShadowAlertDialog is reset in setUp and in checkVersion, so a
 * null latest dialog means that screen showed no prompt.
 */
package ymst.android.sylalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sylalix.social.server.SocialServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The activity lists (for me, of followings), the unread badge and the version check. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        TestApp.reset();
        // Clears the latest dialog so one from an earlier test can never satisfy awaitDialog.
        ShadowAlertDialog.reset();
    }

    private static JSONObject comment(String bearer, String photoId, String text, String replyTo) throws Exception {
        // With replyTo null, JSONObject.put removes the key, so a plain comment is sent without
        // in_reply_to_comment_id.
        return TestApp.call("POST", "/v2/photos/" + photoId + "/comments.json", bearer,
                new JSONObject().put("text", text).put("in_reply_to_comment_id", replyTo)).getJSONObject("comment");
    }

    private static ListView list(android.app.Activity screen) {
        // The list is wrapped by PullToRefreshListView; getRefreshableView gives the ListView
        // whose children and adapter are read.
        return ((PullToRefreshListView) screen.findViewById(R.id.social_activity_listview)).getRefreshableView();
    }

    /** The list's rows on screen, laid out as the device lays them out. */
    private static List<View> rows(ListView list) {
        // Running pending main-thread work first makes getChildAt reflect the latest adapter data
        // and layout.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        List<View> rows = new ArrayList<View>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Children without the item root, or with it hidden, are skipped, so only real
            // activity rows are returned.
            View root = list.getChildAt(i).findViewById(R.id.social_activity_item_root);
            if (root != null && root.getVisibility() == View.VISIBLE) rows.add(list.getChildAt(i));
        }
        return rows;
    }

    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<String>();
        for (View row : rows(list)) {
            texts.add(((TextView) row.findViewById(R.id.social_activity_item_message)).getText().toString());
        }
        return texts;
    }

    private static int loaded(ListView list) {
        // The adapter count includes header and footer views, so both are subtracted; with no
        // adapter yet, zero is loaded. For example, 20 items plus one footer gives 21 − 0 − 1 =
        // 20.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private SocialNotificationActivity openNotifications() {
        return TestApp.launch(new Intent(app, SocialNotificationActivity.class));
    }

    @Test
    public void activityForMeShowsWhatOthersDidAndOpensThePhotoOrTheUser() throws Exception {
        String ann = TestApp.createAccount("ann@example.com", "ann", "secret1");
        String bob = TestApp.createAccount("bob@example.com", "bob", "secret2");
        JSONObject photo = TestApp.postPhoto(ann, "sunset");
        String photoId = photo.getString("id");
        // The account's own comment is kept so the other account can reply to it below.
        JSONObject annsComment = comment(ann, photoId, "my sunset", null);
        // The photo's user id is the photo owner's, so the other account follows the owner here.
        TestApp.relate(bob, photo.getJSONObject("user").getString("id"), "follow");
        TestApp.call("POST", "/v2/photos/" + photoId + "/favorite.json", bob, null);
        TestApp.call("POST", "/v2/photos/" + photoId + "/repost.json", bob, null);
        comment(bob, photoId, "lovely", null);
        String bobId = comment(bob, photoId, "indeed", annsComment.getString("id")).getJSONObject("user").getString("id");
        TestApp.signInAndLoadMe("ann", "secret1");

        SocialNotificationActivity screen = openNotifications();
        ListView list = list(screen);
        TestApp.await(() -> rows(list).size() == 5);
        // Five actions in the order follow, like, repost, comment, reply appear newest first, so
        // the list reads in reverse.
        assertEquals(Arrays.asList("bob replied to your comment.", "bob commented on your photo.",
                "bob reposted your photo.", "bob liked your photo.", "bob started following you."), texts(list));

        // Row 3 is the like; its photo block opens SocialSharedPhotoActivity for that photo.
        rows(list).get(3).findViewById(R.id.social_activity_item_photo_block).performClick();
        Intent photoScreen = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(SocialSharedPhotoActivity.class.getName(), photoScreen.getComponent().getClassName());
        assertEquals(photoId, photoScreen.getStringExtra("photo_id"));
        // Row 4 is the follow; its icon opens the follower's profile, and is_me is left out for
        // another user.
        rows(list).get(4).findViewById(R.id.social_activity_item_user_icon_layout).performClick();
        Intent profile = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(SocialProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bobId, profile.getStringExtra("user_id"));
        assertFalse(profile.hasExtra("is_me"));
    }

    @Test
    public void activityForMeComesInPagesOfTwenty() throws Exception {
        String ann = TestApp.createAccount("ann@example.com", "ann", "secret1");
        String bob = TestApp.createAccount("bob@example.com", "bob", "secret2");
        String photoId = TestApp.postPhoto(ann, "sunset").getString("id");
        for (int i = 0; i < 25; i++) comment(bob, photoId, "comment " + i, null);
        TestApp.signInAndLoadMe("ann", "secret1");

        ListView list = list(openNotifications());
        // 25 comments arrive as a first page of 20; selecting the last row asks for the next page,
        // bringing the total to 25.
        TestApp.await(() -> loaded(list) == 20);
        list.setSelection(list.getCount() - 1);
        TestApp.await(() -> loaded(list) == 25);
    }

    @Test
    public void aPullShowsWhatIsNewAboveTheUnreadDivider() throws Exception {
        String ann = TestApp.createAccount("ann@example.com", "ann", "secret1");
        String bob = TestApp.createAccount("bob@example.com", "bob", "secret2");
        JSONObject photo = TestApp.postPhoto(ann, "sunset");
        TestApp.relate(bob, photo.getJSONObject("user").getString("id"), "follow");
        TestApp.signInAndLoadMe("ann", "secret1");
        SocialNotificationActivity screen = openNotifications();
        ListView list = list(screen);
        TestApp.await(() -> rows(list).size() == 1);

        // Without the wait, the new actions could share the first load's second and not count as
        // newer.
        Thread.sleep(1000); // the server's times are whole seconds
        TestApp.call("POST", "/v2/photos/" + photo.getString("id") + "/favorite.json", bob, null);
        comment(bob, photo.getString("id"), "lovely", null);
        // A pull refreshes the list from the top while keeping the row already seen.
        TestApp.pull(screen.findViewById(R.id.social_activity_listview));
        TestApp.await(() -> rows(list).size() == 3);
        List<Integer> dividers = new ArrayList<Integer>();
        for (int i = 0; i < 3; i++) {
            if (rows(list).get(i).findViewById(R.id.social_activity_item_unread_divider).getVisibility() == View.VISIBLE) dividers.add(i);
        }
        // The like and comment are new at rows 0 and 1, and the old follow is at row 2, so the
        // divider shows only on row 1, the last new row.
        assertEquals(Arrays.asList(1), dividers);
    }

    @Test
    public void activityOfFollowingsShowsWhatThePeopleIFollowDid() throws Exception {
        String ann = TestApp.createAccount("ann@example.com", "ann", "secret1");
        String bob = TestApp.createAccount("bob@example.com", "bob", "secret2");
        String carl = TestApp.createAccount("carl@example.com", "carl", "secret3");
        JSONObject carlsPhoto = TestApp.postPhoto(carl, "dog");
        // The signed-in account follows only the second one, whose like, comment and follow on the
        // third account's photo fill the followings list.
        TestApp.relate(ann, TestApp.id(bob), "follow");
        TestApp.call("POST", "/v2/photos/" + carlsPhoto.getString("id") + "/favorite.json", bob, null);
        comment(bob, carlsPhoto.getString("id"), "good dog", null);
        TestApp.relate(bob, carlsPhoto.getJSONObject("user").getString("id"), "follow");
        TestApp.signInAndLoadMe("ann", "secret1");

        SocialActivityActivity screen = TestApp.launch(new Intent(app, SocialActivityActivity.class));
        ListView list = list(screen);
        TestApp.await(() -> rows(list).size() == 3);
        assertEquals(Arrays.asList("bob started following carl.", "bob commented on carl's photo.", "bob liked carl's photo."),
                texts(list));

        // The camera button on this screen starts TakePictureMain.
        screen.findViewById(R.id.social_activity_camera_button).performClick();
        assertEquals(TakePictureMain.class.getName(), Shadows.shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theUnreadCountIsTheBadgeAndSeeingTheNotificationsClearsIt() throws Exception {
        String ann = TestApp.createAccount("ann@example.com", "ann", "secret1");
        String bob = TestApp.createAccount("bob@example.com", "bob", "secret2");
        TestApp.relate(bob, TestApp.id(ann), "follow");
        TestApp.signInAndLoadMe("ann", "secret1");

        // The controller is kept so the tab can be paused and resumed by hand around the
        // notifications screen.
        ActivityController<SocialActivityActivity> tab = Robolectric.buildActivity(SocialActivityActivity.class).setup();
        TextView badge = (TextView) tab.get().findViewById(R.id.action_bar_item_notification_badge);
        TestApp.await(() -> badge.getVisibility() == View.VISIBLE);
        // The single follow is the one unread item, so the badge reads "1".
        assertEquals("1", badge.getText().toString());

        tab.get().findViewById(R.id.action_bar_top_level_activity).performClick();
        // The tab is paused as the system would pause it when the notifications screen opens over
        // it.
        tab.pause();
        ListView list = list(TestApp.startNext(tab.get()));
        TestApp.await(() -> rows(list).size() == 1);
        // Seeing the list must zero both the server's unread count for type "me" and the stored
        // preference.
        TestApp.await(() -> TestApp.call("GET", "/v2/activity_logs/unread_count.json?type=me", ann, null).optInt("unread_count") == 0
                && TestApp.prefs().getInt("unread_notification_count", -1) == 0);
        // On resume the tab reads the count again, and with zero the badge is hidden.
        tab.resume();
        TestApp.await(() -> true);
        assertEquals(View.GONE, badge.getVisibility());
    }

    // ---- version check

    private AlertDialog checkVersion() {
        // Reset here as well, so the dialog returned belongs to this opening only.
        ShadowAlertDialog.reset();
        openNotifications();
        TestApp.await(() -> true);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** The day's check is done: the next screen checks again only once a day has passed. */
    private void aDayPasses() {
        // Sets the last check back exactly 86400000 ms, which is 24 hours, so the next screen
        // counts a full day as passed.
        TestApp.prefs().edit()
                .putLong("last_confirmation_date", System.currentTimeMillis() - 86400000L).commit();
    }

    private static AlertDialog awaitDialog() {
        TestApp.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aNewerMiddleVersionPromptsOnceUntilTheAppIsUpToDate() {
        TestApp.createAccount("ann@example.com", "ann", "secret1");
        TestApp.signInAndLoadMe("ann", "secret1");
        // A "middle" priority shows a dismissible prompt with a "Later" button.
        SocialServer.newerVersionPriority = "middle";
        openNotifications();
        AlertDialog prompt = awaitDialog();
        assertTrue(prompt.isShowing());
        assertEquals("Later", prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

        aDayPasses();
        // A day passes, but the same middle version is not offered again.
        assertNull(checkVersion());

        // Once the running version is the latest, the next newer one prompts again.
        SocialServer.newerVersionPriority = null;
        aDayPasses();
        assertNull(checkVersion());
        SocialServer.newerVersionPriority = "middle";
        aDayPasses();
        openNotifications();
        assertTrue(awaitDialog().isShowing());
    }

    @Test
    public void aNewerHighVersionPromptsAtEveryDailyCheck() {
        TestApp.createAccount("ann@example.com", "ann", "secret1");
        TestApp.signInAndLoadMe("ann", "secret1");
        SocialServer.newerVersionPriority = "high";
        openNotifications();
        assertTrue(awaitDialog().isShowing());
        // The same day, no prompt appears even for a high priority.
        assertNull(checkVersion());
        // A screen opened before the day is over leaves the mark of the last check where it was.
        long lastCheck = System.currentTimeMillis() - 23 * 3600000L;
        TestApp.prefs().edit().putLong("last_confirmation_date", lastCheck).commit();
        assertNull(checkVersion());
        assertEquals(lastCheck, TestApp.prefs().getLong("last_confirmation_date", 0));
        aDayPasses();
        openNotifications();
        // After a full day a high priority prompts again, unlike middle.
        assertTrue(awaitDialog().isShowing());
    }

    /** A store app, as a device has, that opens the intent. */
    private void installAppFor(Intent intent) {
        // Registers a store activity for the exact intent, so the update button's ACTION_VIEW has
        // a handler to resolve to.
        android.content.pm.ResolveInfo store = new android.content.pm.ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "com.android.vending.AssetBrowserActivity";
        Shadows.shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, store);
    }

    @Test
    public void aNewerCriticalVersionIsAMandatoryUpdateAtEveryStart() {
        TestApp.createAccount("ann@example.com", "ann", "secret1");
        TestApp.signInAndLoadMe("ann", "secret1");
        SocialServer.newerVersionPriority = "critical";
        // The store link for this app's package is what the update button is expected to open.
        String storeUrl = "https://play.google.com/store/apps/details?id=ymst.android.sylalix";
        installAppFor(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(storeUrl)));
        SocialNotificationActivity screen = openNotifications();
        AlertDialog prompt = awaitDialog();
        // A critical update cannot be cancelled and has no "Later" button.
        assertFalse(Shadows.shadowOf(prompt).isCancelable());
        assertEquals(View.GONE, prompt.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        // Accepting opens the store link with ACTION_VIEW and finishes the screen.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.await(() -> true);
        Intent store = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(storeUrl, store.getDataString());
        assertTrue(screen.isFinishing());

        // No day has to pass: the next screen checks again.
        openNotifications();
        // No day is moved here, yet the next screen prompts again and still cannot be cancelled.
        assertFalse(Shadows.shadowOf(awaitDialog()).isCancelable());
    }
}
