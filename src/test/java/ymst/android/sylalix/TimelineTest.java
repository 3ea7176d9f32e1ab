/*
 * Robolectric tests drive SocialTimelineActivity against accounts, follows and photos set up
 * through TestApp, then check what the list shows and what the API later reports. Each test builds
 * its data first, signs ann in with signInAndLoadMe, opens the timeline and only then waits on
 * conditions over the adapter, the row views or API responses before it asserts. setUp gives every
 * test the two accounts ann and bob, which the tests share through fields.
 */
package ymst.android.sylalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ymst.android.sylalix.TestApp.captions;
import static ymst.android.sylalix.TestApp.find;
import static ymst.android.sylalix.TestApp.settle;
import static ymst.android.sylalix.TestApp.texts;
import static ymst.android.sylalix.TestApp.timelineRow;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nineoldandroids.animation.ValueAnimator;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
    /**
     * ann and bob hold what createAccount returns, which the tests pass as the bearer to
     * TestApp.call, relate, postPhoto and linkFacebook; annId and bobId are the ids TestApp.id
     * reads from them.
     */
    String ann, bob, annId, bobId;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        // A new process starts with no animations: a test before may have left one whose frames the looper dropped.
        ValueAnimator.clearAllAnimations();
        // The username and password given here are the ones signInAndLoadMe takes later, so
        // "ann"/"secret1" must stay in step with them.
        ann = TestApp.createAccount("ann@example.com", "ann", "secret1");
        bob = TestApp.createAccount("bob@example.com", "bob", "secret2");
        annId = TestApp.id(ann);
        bobId = TestApp.id(bob);
    }

    /**
     * Builds an explicit intent for SocialTimelineActivity from the Robolectric application and
     * returns what TestApp.launch gives back; every test signs in before calling it.
     */
    static SocialTimelineActivity openTimeline() {
        return TestApp.launch(new Intent(RuntimeEnvironment.getApplication(), SocialTimelineActivity.class));
    }

    @Test
    public void showsMineAndFollowedNewestFirst() throws Exception {
        String carl = TestApp.createAccount("carl@example.com", "carl", "secret3");
        TestApp.relate(ann, bobId, "follow");
        TestApp.postPhoto(bob, "a heron");
        TestApp.postPhoto(ann, "my lunch");
        TestApp.postPhoto(carl, "not followed");
        TestApp.postPhoto(bob, "a crow");
        TestApp.signInAndLoadMe("ann", "secret1");
        SocialTimelineActivity timeline = openTimeline();
        // Three of the four photos are expected, because ann does not follow carl, so carl's photo
        // must not appear.
        TestApp.await(() -> captions(timeline).size() == 3);
        // Leaving carl aside, the photos were posted heron, lunch, crow, so newest-first reads
        // crow, lunch, heron.
        assertEquals(Arrays.asList("a crow", "my lunch", "a heron"), captions(timeline));
        assertTrue(texts(timeline.getWindow().getDecorView(), R.id.social_shared_photo_item_username).contains("bob"));
    }

    /**
     * Sends the provider and token as the JSON body, with bearer as the account's credentials; the
     * croutons test gives each user its own token.
     */
    static void linkFacebook(String bearer, String token) throws Exception {
        TestApp.call("POST", "/v2/users/me/accounts.json", bearer, new JSONObject().put("provider", "facebook").put("access_token", token));
    }

    @Test
    public void pullsToRefreshAndLoadsMoreAtTheEnd() throws Exception {
        TestApp.relate(ann, bobId, "follow");
        // Twelve photos, with photo 1 the oldest and photo 12 the newest.
        for (int i = 1; i <= 12; i++) TestApp.postPhoto(bob, "photo " + i);
        TestApp.signInAndLoadMe("ann", "secret1");
        SocialTimelineActivity timeline = openTimeline();
        // Pages of 5; a second page follows at once, as the list nears its end.
        TestApp.await(() -> timeline.timelineAdapter.getCount() == 10);
        TestApp.await(() -> timeline.timelineRequest.isDone());
        // Two pages of 5 give photos 12 down to 3: index 0 is photo 12 and index 9 is photo 12 − 9
        // = 3.
        assertEquals(10, timeline.timelineAdapter.getCount());
        assertEquals("photo 12", captions(timeline).get(0));
        assertEquals("photo 3", captions(timeline).get(9));

        ListView list = timeline.timelineListView.getRefreshableView();
        // Selecting the last row brings the list to its end, which is expected to fetch a third
        // page holding the 2 photos left.
        list.setSelection(list.getCount() - 1);
        TestApp.await(() -> timeline.timelineAdapter.getCount() == 12);
        assertEquals(Arrays.asList("photo 2", "photo 1"), captions(timeline).subList(10, 12));

        // Posted after the first load, so only a refresh from the top can bring it in.
        TestApp.postPhoto(bob, "photo 13");
        TestApp.await(() -> timeline.timelineRequest.isDone()); // the end: a last, empty page
        // A pull to refresh starts only when the list cannot scroll further up, so the test waits
        // for layout, jumps to row 0 and waits until the list is at its top.
        settle(() -> !list.isLayoutRequested());
        list.setSelection(0);
        settle(() -> !list.canScrollVertically(-1));
        TestApp.pull(timeline.timelineListView);
        TestApp.await(() -> captions(timeline).get(0).equals("photo 13"));
        // Five rows from the top: the new photo 13, then 12 down to 9.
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
        // ann already follows dan, so dan is expected to get no crouton; bob and carl are linked
        // but not followed, so each should get one, which makes two.
        TestApp.relate(ann, TestApp.id(dan), "follow");
        TestApp.postPhoto(ann, "my lunch"); // the croutons head the list, which an empty timeline hides
        TestApp.signInAndLoadMe("ann", "secret1");
        SocialTimelineActivity timeline = openTimeline();
        TestApp.await(() -> timeline.followBackContainer.getChildCount() == 2);
        String carlText = timeline.getString(R.string.social_timeline_crouton_message_user_to_followback, "carl");
        String bobText = timeline.getString(R.string.social_timeline_crouton_message_user_to_followback, "bob");
        assertEquals(Arrays.asList(carlText, bobText), texts(timeline.followBackContainer, R.id.social_timeline_single_crouton_text));

        // Clicking bob's crouton, the second one, must start SocialProfileActivity with bob's id
        // as the user_id extra.
        find(timeline.followBackContainer, R.id.social_timeline_single_crouton_text).get(1).performClick();
        Intent profile = Shadows.shadowOf(timeline).getNextStartedActivity();
        assertEquals(SocialProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(bobId, profile.getStringExtra("user_id"));

        // Closing bob's crouton leaves only carl's, and exactly one timeline_crouton activity log
        // must then exist for ann, so the close is recorded on the server.
        find(timeline.followBackContainer, R.id.social_timeline_single_crouton_close).get(1).performClick();
        settle(() -> timeline.followBackContainer.getChildCount() == 1);
        assertEquals(Arrays.asList(carlText), texts(timeline.followBackContainer, R.id.social_timeline_single_crouton_text));
        TestApp.await(() -> TestApp.call("GET", "/v2/activity_logs.json?type=timeline_crouton", ann, null)
                .optJSONArray("activity_logs").length() == 1);
    }

    @Test
    public void favoritesAndRepostsFromTheTimeline() throws Exception {
        TestApp.relate(ann, bobId, "follow");
        String id = TestApp.postPhoto(bob, "a heron").getString("id");
        TestApp.signInAndLoadMe("ann", "secret1");
        SocialTimelineActivity timeline = openTimeline();
        TestApp.await(() -> timeline.timelineAdapter.getCount() == 1);
        // The list's second child is taken as the only photo's row, the same index the delete test
        // uses.
        View row = timeline.timelineListView.getRefreshableView().getChildAt(1);
        // The like-count texts the row should show after the like (1) and after the unlike (0).
        String oneLike = timeline.getResources().getQuantityString(R.plurals.social_timeline_count_likes, 1, 1);
        String noLikes = timeline.getResources().getQuantityString(R.plurals.social_timeline_count_likes, 0, 0);

        row.findViewById(R.id.social_shared_photo_item_like_button).performClick();
        TestApp.await(() -> ((TextView) timelineRow(timeline, 0).findViewById(R.id.social_shared_photo_item_like_count)).getText().toString().equals(oneLike));
        // bob, the owner, reads the photo back: one favorite, and it is ann's.
        JSONObject photo = TestApp.call("GET", "/v2/photos/" + id + ".json", bob, null).getJSONObject("photo");
        assertEquals(1, photo.getInt("favorite_count"));
        assertEquals(annId, photo.getJSONArray("favorited_users").getJSONObject(0).getString("id"));
        timelineRow(timeline, 0).findViewById(R.id.social_shared_photo_item_unlike_button).performClick();
        TestApp.await(() -> ((TextView) timelineRow(timeline, 0).findViewById(R.id.social_shared_photo_item_like_count)).getText().toString().equals(noLikes));
        assertEquals(0, TestApp.call("GET", "/v2/photos/" + id + ".json", bob, null).getJSONObject("photo").getInt("favorite_count"));

        // A repost shows as the unrepost button turning visible, and an unrepost as it turning
        // away; repost_count on the server confirms each step.
        timelineRow(timeline, 0).findViewById(R.id.social_shared_photo_item_repost_button).performClick();
        TestApp.await(() -> timelineRow(timeline, 0).findViewById(R.id.social_shared_photo_item_unrepost_button).getVisibility() == View.VISIBLE);
        assertEquals(1, TestApp.call("GET", "/v2/photos/" + id + ".json", bob, null).getJSONObject("photo").getInt("repost_count"));
        timelineRow(timeline, 0).findViewById(R.id.social_shared_photo_item_unrepost_button).performClick();
        TestApp.await(() -> timelineRow(timeline, 0).findViewById(R.id.social_shared_photo_item_unrepost_button).getVisibility() != View.VISIBLE);
        assertEquals(0, TestApp.call("GET", "/v2/photos/" + id + ".json", bob, null).getJSONObject("photo").getInt("repost_count"));
    }

    @Test
    public void aRepostOfAListedPhotoIsShownOnceWithItsReposter() throws Exception {
        String carl = TestApp.createAccount("carl@example.com", "carl", "secret3");
        TestApp.relate(ann, bobId, "follow");
        TestApp.relate(ann, TestApp.id(carl), "follow");
        String id = TestApp.postPhoto(bob, "a heron").getString("id");
        // carl reposts bob's photo before ann loads, so ann, who follows both, could otherwise get
        // the same photo twice.
        TestApp.call("POST", "/v2/photos/" + id + "/repost.json", carl, null);
        TestApp.signInAndLoadMe("ann", "secret1");
        SocialTimelineActivity timeline = openTimeline();
        // Waiting for the request to finish as well keeps a later page from adding a second copy
        // after the count has been checked.
        TestApp.await(() -> timeline.timelineAdapter.getCount() == 1 && timeline.timelineRequest.isDone());
        assertEquals(Arrays.asList("a heron"), captions(timeline));
        View row = timelineRow(timeline, 0);
        assertEquals("bob", ((TextView) row.findViewById(R.id.social_shared_photo_item_username)).getText().toString());
        // One row: bob stays the author, and carl is named as the reposter.
        assertEquals("Reposted by carl", ((TextView) row.findViewById(R.id.social_shared_photo_item_reposted_by)).getText().toString());
    }

    @Test
    public void deletingMyPhotoFromItsMenuDropsItsRow() throws Exception {
        TestApp.postPhoto(ann, "my lunch");
        TestApp.postPhoto(ann, "my dinner");
        TestApp.signInAndLoadMe("ann", "secret1");
        SocialTimelineActivity timeline = openTimeline();
        TestApp.await(() -> timeline.timelineAdapter.getCount() == 2);
        find(timeline.timelineListView.getRefreshableView().getChildAt(1), R.id.social_shared_photo_item_overflow_button).get(0).performClick();
        // The started intent is peeked, not taken, so it stays queued for startNext; its intent is
        // kept so the result can be handed back later.
        ShadowActivity.IntentForResult opened = Shadows.shadowOf(timeline).peekNextStartedActivityForResult();
        OverflowMenuActivity menu = TestApp.startNext(timeline);
        // The photo opened is ann's own, so the menu must be told it is her photo.
        assertTrue(menu.getIntent().getBooleanExtra("is_myphoto", false));
        menu.findViewById(R.id.overflow_menu_tail_block).performClick();
        TestApp.confirm();
        TestApp.await(menu::isFinishing);
        // Robolectric does not route a finished activity's result back by itself, so the test
        // hands the menu's result code to the timeline, along with the intent it started.
        Shadows.shadowOf(timeline).receiveResult(opened.intent, Shadows.shadowOf(menu).getResultCode(), null);
        TestApp.await(() -> timeline.timelineAdapter.getCount() == 1);
        // Dinner, the newer photo and so the top row, is the one removed, which leaves lunch.
        assertEquals(Arrays.asList("my lunch"), captions(timeline));
    }
}
