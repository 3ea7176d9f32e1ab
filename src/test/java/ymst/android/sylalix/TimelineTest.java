package ymst.android.sylalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
    String ann, bob, annId, bobId;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        // A new process starts with no animations: a test before may have left one whose frames the looper dropped.
        ValueAnimator.clearAllAnimations();
        ann = TestApp.createAccount("ann@example.com", "ann", "secret1");
        bob = TestApp.createAccount("bob@example.com", "bob", "secret2");
        annId = TestApp.call("GET", "/v2/users/me.json", ann, null).getJSONObject("user").getString("id");
        bobId = TestApp.call("GET", "/v2/users/me.json", bob, null).getJSONObject("user").getString("id");
    }

    /** Signs in and loads me, as the sign-in screen does (my id is then stored). */
    static void signIn(String user, String password) {
        TestApp.signIn(user, password);
        TestApp.loadMe();
    }

    static void follow(String bearer, String userId) throws Exception {
        TestApp.call("POST", "/v2/users/me/relationships.json", bearer, new JSONObject().put("relationships",
                new JSONArray().put(new JSONObject().put("user_id", userId).put("action", "follow"))));
    }

    static List<View> find(View root, int id) {
        List<View> found = new ArrayList<View>();
        if (root.getId() == id) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(((ViewGroup) root).getChildAt(i), id));
        }
        return found;
    }

    static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<String>();
        for (View v : find(root, id)) {
            if (v.isShown()) texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    static SocialTimelineActivity openTimeline() {
        return TestApp.launch(new Intent(RuntimeEnvironment.getApplication(), SocialTimelineActivity.class));
    }

    /** The row the list shows at a position, as its adapter binds it. */
    static View row(SocialTimelineActivity timeline, int position) {
        return timeline.timelineAdapter.getView(position, null, timeline.timelineListView.getRefreshableView());
    }

    /** Each row's caption, top to bottom. */
    static List<String> captions(SocialTimelineActivity timeline) {
        List<String> captions = new ArrayList<String>();
        for (int i = 0; i < timeline.timelineAdapter.getCount(); i++) {
            captions.add(((TextView) row(timeline, i).findViewById(R.id.social_shared_photo_item_caption_text)).getText().toString());
        }
        return captions;
    }

    @Test
    public void showsMineAndFollowedNewestFirst() throws Exception {
        String carl = TestApp.createAccount("carl@example.com", "carl", "secret3");
        follow(ann, bobId);
        TestApp.postPhoto(bob, "a heron");
        TestApp.postPhoto(ann, "my lunch");
        TestApp.postPhoto(carl, "not followed");
        TestApp.postPhoto(bob, "a crow");
        signIn("ann", "secret1");
        SocialTimelineActivity timeline = openTimeline();
        TestApp.await(() -> captions(timeline).size() == 3);
        assertEquals(Arrays.asList("a crow", "my lunch", "a heron"), captions(timeline));
        assertTrue(texts(timeline.getWindow().getDecorView(), R.id.social_shared_photo_item_username).contains("bob"));
    }

    /** Waits as TestApp.await does, moving the main looper's clock on (layout passes, animations) meanwhile. */
    static void settle(BooleanSupplier condition) {
        TestApp.await(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    static void linkFacebook(String bearer, String token) throws Exception {
        TestApp.call("POST", "/v2/users/me/accounts.json", bearer, new JSONObject().put("provider", "facebook").put("access_token", token));
    }

    @Test
    public void pullsToRefreshAndLoadsMoreAtTheEnd() throws Exception {
        follow(ann, bobId);
        for (int i = 1; i <= 12; i++) TestApp.postPhoto(bob, "photo " + i);
        signIn("ann", "secret1");
        SocialTimelineActivity timeline = openTimeline();
        // Pages of 5; a second page follows at once, as the list nears its end.
        TestApp.await(() -> timeline.timelineAdapter.getCount() == 10);
        TestApp.await(() -> timeline.timelineRequest.isDone());
        assertEquals(10, timeline.timelineAdapter.getCount());
        assertEquals("photo 12", captions(timeline).get(0));
        assertEquals("photo 3", captions(timeline).get(9));

        ListView list = timeline.timelineListView.getRefreshableView();
        list.setSelection(list.getCount() - 1);
        TestApp.await(() -> timeline.timelineAdapter.getCount() == 12);
        assertEquals(Arrays.asList("photo 2", "photo 1"), captions(timeline).subList(10, 12));

        TestApp.postPhoto(bob, "photo 13");
        TestApp.await(() -> timeline.timelineRequest.isDone()); // the end: a last, empty page
        settle(() -> !list.isLayoutRequested());
        list.setSelection(0);
        settle(() -> !list.canScrollVertically(-1));
        long t = SystemClock.uptimeMillis();
        int h = timeline.timelineListView.getHeight();
        timeline.timelineListView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        timeline.timelineListView.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 10 + h / 2, 0));
        timeline.timelineListView.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 10 + h / 2, 0));
        TestApp.await(() -> captions(timeline).get(0).equals("photo 13"));
        assertEquals(Arrays.asList("photo 13", "photo 12", "photo 11", "photo 10", "photo 9"), captions(timeline).subList(0, 5));
    }

    @Test
    public void croutonsOfferToFollowBackFriendsWhoJoined() throws Exception {
        linkFacebook(ann, "ann-fb");
        String carl = TestApp.createAccount("carl@example.com", "carl", "secret3");
        String dan = TestApp.createAccount("dan@example.com", "dan", "secret4");
        linkFacebook(bob, "bob-fb");
        linkFacebook(carl, "carl-fb");
        linkFacebook(dan, "dan-fb");
        follow(ann, TestApp.call("GET", "/v2/users/me.json", dan, null).getJSONObject("user").getString("id"));
        TestApp.postPhoto(ann, "my lunch"); // the croutons head the list, which an empty timeline hides
        signIn("ann", "secret1");
        SocialTimelineActivity timeline = openTimeline();
        TestApp.await(() -> timeline.followBackContainer.getChildCount() == 2);
        String carlText = timeline.getString(R.string.social_timeline_crouton_message_user_to_followback, "carl");
        String bobText = timeline.getString(R.string.social_timeline_crouton_message_user_to_followback, "bob");
        assertEquals(Arrays.asList(carlText, bobText), texts(timeline.followBackContainer, R.id.social_timeline_single_crouton_text));

        find(timeline.followBackContainer, R.id.social_timeline_single_crouton_text).get(1).performClick();
        Intent profile = Shadows.shadowOf(timeline).getNextStartedActivity();
        assertEquals(SocialProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bobId, profile.getStringExtra("user_id"));

        find(timeline.followBackContainer, R.id.social_timeline_single_crouton_close).get(1).performClick();
        settle(() -> timeline.followBackContainer.getChildCount() == 1);
        assertEquals(Arrays.asList(carlText), texts(timeline.followBackContainer, R.id.social_timeline_single_crouton_text));
        TestApp.await(() -> TestApp.call("GET", "/v2/activity_logs.json?type=timeline_crouton", ann, null)
                .optJSONArray("activity_logs").length() == 1);
    }

    @Test
    public void favoritesAndRepostsFromTheTimeline() throws Exception {
        follow(ann, bobId);
        String id = TestApp.postPhoto(bob, "a heron").getString("id");
        signIn("ann", "secret1");
        SocialTimelineActivity timeline = openTimeline();
        TestApp.await(() -> timeline.timelineAdapter.getCount() == 1);
        View row = timeline.timelineListView.getRefreshableView().getChildAt(1);
        String oneLike = timeline.getResources().getQuantityString(R.plurals.social_timeline_count_likes, 1, 1);
        String noLikes = timeline.getResources().getQuantityString(R.plurals.social_timeline_count_likes, 0, 0);

        row.findViewById(R.id.social_shared_photo_item_like_button).performClick();
        TestApp.await(() -> ((TextView) row(timeline, 0).findViewById(R.id.social_shared_photo_item_like_count)).getText().toString().equals(oneLike));
        JSONObject photo = TestApp.call("GET", "/v2/photos/" + id + ".json", bob, null).getJSONObject("photo");
        assertEquals(1, photo.getInt("favorite_count"));
        assertEquals(annId, photo.getJSONArray("favorited_users").getJSONObject(0).getString("id"));
        row(timeline, 0).findViewById(R.id.social_shared_photo_item_unlike_button).performClick();
        TestApp.await(() -> ((TextView) row(timeline, 0).findViewById(R.id.social_shared_photo_item_like_count)).getText().toString().equals(noLikes));
        assertEquals(0, TestApp.call("GET", "/v2/photos/" + id + ".json", bob, null).getJSONObject("photo").getInt("favorite_count"));

        row(timeline, 0).findViewById(R.id.social_shared_photo_item_repost_button).performClick();
        TestApp.await(() -> row(timeline, 0).findViewById(R.id.social_shared_photo_item_unrepost_button).getVisibility() == View.VISIBLE);
        assertEquals(1, TestApp.call("GET", "/v2/photos/" + id + ".json", bob, null).getJSONObject("photo").getInt("repost_count"));
        row(timeline, 0).findViewById(R.id.social_shared_photo_item_unrepost_button).performClick();
        TestApp.await(() -> row(timeline, 0).findViewById(R.id.social_shared_photo_item_unrepost_button).getVisibility() != View.VISIBLE);
        assertEquals(0, TestApp.call("GET", "/v2/photos/" + id + ".json", bob, null).getJSONObject("photo").getInt("repost_count"));
    }

    @Test
    public void aRepostOfAListedPhotoIsShownOnceWithItsReposter() throws Exception {
        String carl = TestApp.createAccount("carl@example.com", "carl", "secret3");
        follow(ann, bobId);
        follow(ann, TestApp.call("GET", "/v2/users/me.json", carl, null).getJSONObject("user").getString("id"));
        String id = TestApp.postPhoto(bob, "a heron").getString("id");
        TestApp.call("POST", "/v2/photos/" + id + "/repost.json", carl, null);
        signIn("ann", "secret1");
        SocialTimelineActivity timeline = openTimeline();
        TestApp.await(() -> timeline.timelineAdapter.getCount() == 1 && timeline.timelineRequest.isDone());
        assertEquals(Arrays.asList("a heron"), captions(timeline));
        View row = row(timeline, 0);
        assertEquals("bob", ((TextView) row.findViewById(R.id.social_shared_photo_item_username)).getText().toString());
        assertEquals("Reposted by carl", ((TextView) row.findViewById(R.id.social_shared_photo_item_reposted_by)).getText().toString());
    }

    @Test
    public void deletingMyPhotoFromItsMenuDropsItsRow() throws Exception {
        TestApp.postPhoto(ann, "my lunch");
        TestApp.postPhoto(ann, "my dinner");
        signIn("ann", "secret1");
        SocialTimelineActivity timeline = openTimeline();
        TestApp.await(() -> timeline.timelineAdapter.getCount() == 2);
        find(timeline.timelineListView.getRefreshableView().getChildAt(1), R.id.social_shared_photo_item_overflow_button).get(0).performClick();
        ShadowActivity.IntentForResult opened = Shadows.shadowOf(timeline).peekNextStartedActivityForResult();
        OverflowMenuActivity menu = TestApp.startNext(timeline);
        assertTrue(menu.getIntent().getBooleanExtra("is_myphoto", false));
        menu.findViewById(R.id.overflow_menu_tail_block).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.await(menu::isFinishing);
        Shadows.shadowOf(timeline).receiveResult(opened.intent, Shadows.shadowOf(menu).getResultCode(), null);
        TestApp.await(() -> timeline.timelineAdapter.getCount() == 1);
        assertEquals(Arrays.asList("my lunch"), captions(timeline));
    }
}
