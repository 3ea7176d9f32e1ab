/*
 * Exercises the profile, my-page, follower-listing and profile-board screens under Robolectric
 * against the server that TestApp.call reaches. Every test starts from setUp: it resets that
 * server, creates two accounts, fills the second account's profile fields and signs in as the
 * first, so each screen sees ann as the viewer. Tests first arrange server state directly with
 * TestApp.call, relate and postPhoto. They then launch an activity, wait with TestApp.await for
 * its asynchronous loads, and check both the views and the server's own counts, so a UI change is
 * matched by a real request. The board helpers chain the footer button, the photo selector and the
 * result handed back to the profile.
 */
package ymst.android.sylalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ymst.android.sylalix.TestApp.find;
import static ymst.android.sylalix.TestApp.onMyPage;
import static ymst.android.sylalix.TestApp.relate;
import static ymst.android.sylalix.TestApp.text;
import static ymst.android.sylalix.TestApp.texts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sylalix.social.api.Photo;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * ann and bob hold what createAccount returns and are passed to TestApp.call and relate as the
     * acting user. annId and bobId are the matching user ids, used in URLs and intent extras.
     */
    private String ann;
    private String bob;
    private String annId;
    private String bobId;

    @Before
    public void setUp() throws Exception {
        // Reset comes first so that every count, such as bob's followers, starts from zero in each
        // test.
        TestApp.reset();
        ann = TestApp.createAccount("ann@example.com", "ann", "secret1");
        bob = TestApp.createAccount("bob@example.com", "bob", "secret2");
        annId = TestApp.id(ann);
        // The same PUT that sets bob's display name, biography and location also yields his id,
        // read from the returned user object. opensAProfileFromTheTimeline later expects exactly
        // these values on screen.
        bobId = TestApp.call("PUT", "/v2/users/me", bob, new JSONObject().put("display_name", "Bob B").put("biography", "I shoot birds")
                .put("location", "Osaka")).getJSONObject("user").getString("id");
        // Signing in comes after both accounts exist, so the app's own user is ann for every test.
        TestApp.signInAndLoadMe("ann", "secret1");
    }

    /**
     * Launches the profile by user_id and returns only after userProfile is set, so callers can
     * read header views at once.
     */
    private SocialProfileActivity openProfile(String userId) {
        SocialProfileActivity profile = TestApp.launch(new Intent(RuntimeEnvironment.getApplication(), SocialProfileActivity.class)
                .putExtra("user_id", userId));
        TestApp.await(() -> profile.userProfile != null);
        return profile;
    }

    /**
     * Reads the follower count from the server as bob sees it, independent of the UI, to prove
     * that a button press really reached the server.
     */
    private int followers(String userId) throws Exception {
        return TestApp.call("GET", "/v2/users/" + userId, bob, null).getJSONObject("user").getInt("followers_count");
    }

    @Test
    public void opensAProfileFromTheTimeline() throws Exception {
        // Ann follows bob so that his photos reach her timeline, his profile shows the unfollow
        // button and his follower count is 1.
        relate(ann, bobId, "follow");
        String heron = TestApp.postPhoto(bob, "a heron").getString("id");
        TestApp.postPhoto(bob, "a crow");
        // The board entry is created with the heron photo, then given the description "my best" by
        // a second PUT. The board row's title shows that description.
        String board = TestApp.call("POST", "/v2/users/me/profile_board_containers", bob, new JSONObject().put("photo_id", heron))
                .getJSONObject("profile_board_container").getString("id");
        TestApp.call("PUT", "/v2/users/me/profile_board_containers/" + board, bob, new JSONObject().put("description", "my best"));
        SocialTimelineActivity timeline = TestApp.launch(new Intent(RuntimeEnvironment.getApplication(), SocialTimelineActivity.class));
        TestApp.await(() -> !texts(timeline, R.id.social_shared_photo_item_username).isEmpty());
        // Tapping the first username opens the poster's profile; startNext returns the activity
        // the timeline started.
        find(timeline.getWindow().getDecorView(), R.id.social_shared_photo_item_username).get(0).performClick();
        SocialProfileActivity profile = TestApp.startNext(timeline);
        // Board items and the photo grid load separately, so the wait needs both the board title
        // and both of bob's two posted photos.
        TestApp.await(() -> texts(profile, R.id.social_profile_board_item_title).contains("my best")
                && find(profile.getWindow().getDecorView(), R.id.social_photo_listing_item_image).size() == 2);
        assertEquals("bob", text(profile, R.id.social_profile_username));
        assertEquals("Bob B", text(profile, R.id.social_profile_displayname));
        assertEquals("Osaka", text(profile, R.id.social_profile_location));
        // Photos "2" come from the two posts, and followers "1" from ann's follow above.
        assertEquals("2", text(profile, R.id.social_profile_photos_count_text));
        assertEquals("1", text(profile, R.id.social_profile_followers_count_text));
        assertEquals("I shoot birds", text(profile, R.id.social_profile_biography));
        assertTrue(profile.findViewById(R.id.social_profile_unfollow_button).isShown());

        // Each page's first row, the board item, a photo and the follower, starts below the header.
        TestApp.await(() -> !find(profile.getWindow().getDecorView(), R.id.social_user_listing_item_root).isEmpty());
        // headerBottom is the header's window y plus its height; with a top of 100 and a height of
        // 300 it is 400, and each row below must start at y 400 or lower on screen.
        int headerBottom = top(profile.findViewById(R.id.social_profile_user_info_root))
                + profile.findViewById(R.id.social_profile_user_info_root).getHeight();
        // Checks one row type from each page: a board item, a photo cell and a follower row.
        for (int row : new int[] {R.id.social_profile_board_item_root, R.id.social_photo_listing_item_image, R.id.social_user_listing_item_root}) {
            assertTrue(top(find(profile.getWindow().getDecorView(), row).get(0)) >= headerBottom);
        }
        assertTrue(profile.pagerOffset > 0);
    }

    /**
     * Returns the view's y in window coordinates; getLocationInWindow fills x into index 0 and y
     * into index 1.
     */
    private static int top(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[1];
    }

    @Test
    public void followsAndUnfollows() throws Exception {
        // No one follows bob after setUp, so the count starts at "0".
        SocialProfileActivity profile = openProfile(bobId);
        assertEquals("0", text(profile, R.id.social_profile_followers_count_text));
        profile.findViewById(R.id.social_profile_follow_button).performClick();
        // The follow request is asynchronous, so the test waits for the new count before comparing
        // it with the server.
        TestApp.await(() -> text(profile, R.id.social_profile_followers_count_text).equals("1"));
        assertEquals(1, followers(bobId));
        assertTrue(profile.findViewById(R.id.social_profile_unfollow_button).isShown());
        // The follow and unfollow buttons swap, so only one of them is shown at a time.
        assertTrue(!profile.findViewById(R.id.social_profile_follow_button).isShown());

        profile.findViewById(R.id.social_profile_unfollow_button).performClick();
        TestApp.await(() -> text(profile, R.id.social_profile_followers_count_text).equals("0"));
        assertEquals(0, followers(bobId));
        assertTrue(profile.findViewById(R.id.social_profile_follow_button).isShown());
    }

    @Test
    public void myPageShowsTheOwnProfileAndLinksIntoSettings() throws Exception {
        // Bob follows ann, so her my-page follower count reads 1.
        relate(bob, annId, "follow");
        SocialAccountActivity myPage = TestApp.launch(new Intent(RuntimeEnvironment.getApplication(), SocialAccountActivity.class));
        TestApp.await(() -> texts(myPage, R.id.social_account_username).contains("ann"));
        assertEquals("1", ((TextView) onMyPage(myPage, R.id.social_account_follower_count)).getText().toString());

        // Tapping the profile block opens ann's own profile, which has no follow button but does
        // have an edit-profile header.
        onMyPage(myPage, R.id.social_account_profile_block).performClick();
        SocialProfileActivity profile = TestApp.startNext(myPage);
        // userProfile alone is not enough here; the wait also covers the board fragment and the
        // edit-profile header before they are tapped.
        TestApp.await(() -> profile.userProfile != null && profile.boardFragment != null
                && profile.findViewById(R.id.social_profile_board_header_edit_profile).isShown());
        assertEquals("ann", text(profile, R.id.social_profile_username));
        assertTrue(!profile.findViewById(R.id.social_profile_follow_button).isShown());
        profile.findViewById(R.id.social_profile_board_header_edit_profile).performClick();
        // Both the edit-profile header and the action-bar setting button start Config.
        assertEquals(Config.class.getName(), Shadows.shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
        profile.findViewById(R.id.action_bar_setting).performClick();
        assertEquals(Config.class.getName(), Shadows.shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void followersAndFollowsListsArePaged() throws Exception {
        // Creates 25 followers named f01 to f25; for example, String.format("f%02d", 1) gives
        // "f01". f25 is the last to follow and f01 the first.
        for (int i = 1; i <= 25; i++) {
            relate(TestApp.createAccount("f" + i + "@example.com", String.format("f%02d", i), "secret"), annId, "follow");
        }
        relate(ann, bobId, "follow");
        // Reloads ann's own data so that my page reads the 25 new followers.
        TestApp.loadMe();
        SocialAccountActivity myPage = TestApp.launch(new Intent(RuntimeEnvironment.getApplication(), SocialAccountActivity.class));
        // The featured users below the header fill the page.
        TestApp.await(() -> myPage.adapter.getCount() > 0);
        assertEquals("25", ((TextView) onMyPage(myPage, R.id.social_account_follower_count)).getText().toString());
        onMyPage(myPage, R.id.social_account_followers_block).performClick();
        SocialUserListingActivity listing = TestApp.startNext(myPage);
        ListView list = ((PullToRefreshListView)
                listing.findViewById(R.id.social_user_listing_listview)).getRefreshableView();
        // The tab labels carry both counts: 25 followers, and 1 following from ann's follow of
        // bob.
        assertEquals("25 followers", text(listing, R.id.two_item_tab_bar_first_block_text));
        assertEquals("1 following", text(listing, R.id.two_item_tab_bar_second_block_text));
        TestApp.await(() -> texts(listing, R.id.social_user_listing_item_username).contains("f25"));
        // The adapter count includes the pull-to-refresh header and footer views, so they are
        // subtracted. The first page holds 20 of the 25 followers.
        assertEquals(20, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        // Scrolling to the end loads the next page, 20 + 5 = 25 rows. The second scroll brings the
        // last row, f01, into view.
        TestApp.scrollToEnd(list);
        TestApp.await(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 25);
        TestApp.scrollToEnd(list);
        assertTrue(texts(listing, R.id.social_user_listing_item_username).contains("f01"));

        // The second tab switches the listing to follows, which holds only bob.
        listing.findViewById(R.id.two_item_tab_bar_second_block).performClick();
        TestApp.await(() -> texts(listing, R.id.social_user_listing_item_username).equals(Arrays.asList("bob")));
        assertTrue(listing.findViewById(R.id.two_item_tab_bar_second_block).isSelected());
    }

    /**
     * Opens ann's own profile via is_me instead of a user_id, and waits for the add-board footer
     * so that pickForBoard can tap it.
     */
    private SocialProfileActivity openMyProfile() {
        SocialProfileActivity profile = TestApp.launch(new Intent(RuntimeEnvironment.getApplication(), SocialProfileActivity.class)
                .putExtra("is_me", true));
        TestApp.await(() -> profile.userProfile != null && profile.findViewById(R.id.social_profile_board_footer_add_board).isShown());
        return profile;
    }

    /**
     * Opens the board's photo selector from the footer, runs meanwhile once it lists photos, taps
     * the photo described so and hands the selector's result back to the profile.
     */
    private SocialProfileBoardPhotoSelectorActivity pickForBoard(SocialProfileActivity profile, String description, Runnable meanwhile) {
        profile.findViewById(R.id.social_profile_board_footer_add_board).performClick();
        // The same request intent is later passed to receiveResult, so the profile receives the
        // selector's result as the answer to its own request.
        Intent request = Shadows.shadowOf(profile).getNextStartedActivityForResult().intent;
        SocialProfileBoardPhotoSelectorActivity selector = TestApp.launch(request);
        TestApp.await(() -> find(selector.getWindow().getDecorView(), R.id.social_irregular_sized_grid_single_image_item).size() >= 1);
        meanwhile.run();
        // Each grid cell's tag holds its Photo; every cell whose description matches is tapped.
        for (View item : find(selector.getWindow().getDecorView(), R.id.social_irregular_sized_grid_single_image_item)) {
            if (description.equals(((Photo) item.getTag()).getDescription())) item.performClick();
        }
        // A tap makes the selector finish; receiveResult passes its result code with no data to
        // the profile.
        TestApp.await(selector::isFinishing);
        Shadows.shadowOf(profile).receiveResult(request, Shadows.shadowOf(selector).getResultCode(), null);
        return selector;
    }

    /**
     * Ann's board entries as the server returns them to bob, independent of the UI.
     */
    private JSONArray boards() throws Exception {
        return TestApp.call("GET", "/v2/users/" + annId, bob, null).getJSONObject("user").getJSONArray("profile_board_containers");
    }

    @Test
    public void addsEditsAndDeletesABoardPhoto() throws Exception {
        // Two photos give the selector a choice; only the one described "river" is picked.
        TestApp.postPhoto(ann, "sunset");
        String river = TestApp.postPhoto(ann, "river").getString("id");
        SocialProfileActivity profile = openMyProfile();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(pickForBoard(profile, "river", () -> { })).getResultCode());
        // The board item's delete button exists only once the new entry is shown.
        TestApp.await(() -> profile.findViewById(R.id.social_profile_board_item_delete) != null);
        assertEquals(river, boards().getJSONObject(0).getJSONObject("photo").getString("id"));

        // Tapping the title opens a dialog whose EditText takes the new description;
        // TestApp.confirm accepts it.
        profile.findViewById(R.id.social_profile_board_item_title).performClick();
        ((EditText) Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("at dusk");
        TestApp.confirm();
        TestApp.await(() -> texts(profile, R.id.social_profile_board_item_title).contains("at dusk"));
        assertEquals("at dusk", boards().getJSONObject(0).getString("description"));

        // Deleting also asks for confirmation, after which the board item disappears and the
        // server holds no entries.
        profile.findViewById(R.id.social_profile_board_item_delete).performClick();
        TestApp.confirm();
        TestApp.await(() -> find(profile.getWindow().getDecorView(), R.id.social_profile_board_item_delete).isEmpty());
        assertEquals(0, boards().length());
    }

    /**
     * Adds a board entry directly as ann, bypassing the UI. A JSONException is rethrown as
     * AssertionError so the method can run inside a Runnable.
     */
    private void addBoard(String photoId) {
        try {
            TestApp.call("POST", "/v2/users/me/profile_board_containers", ann, new JSONObject().put("photo_id", photoId));
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** On a phone tall enough to show three board rows below the header. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "h640dp")
    public void aDuplicateOrAFullBoardIsToldAndClosesTheSelector() throws Exception {
        // Four photos against a board that the final assertion shows holds at most three; p0 is on
        // the board before the profile opens.
        String[] photos = new String[4];
        for (int i = 0; i < 4; i++) photos[i] = TestApp.postPhoto(ann, "p" + i).getString("id");
        addBoard(photos[0]);
        SocialProfileActivity profile = openMyProfile();

        // Another device adds the photo while the selector lists it.
        SocialProfileBoardPhotoSelectorActivity selector = pickForBoard(profile, "p1", () -> addBoard(photos[1]));
        // p1 is added while the selector lists it, so tapping it is a duplicate. A toast explains
        // this, the selector still returns RESULT_OK and the board shows p0 and p1.
        assertEquals("This photo is already on your profile board.", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(selector).getResultCode());
        TestApp.await(() -> find(profile.getWindow().getDecorView(), R.id.social_profile_board_item_delete).size() == 2);

        // p2 is added while the selector is open, bringing the board to three entries, so picking
        // p3 is rejected as full. The add-board footer is then hidden and the server still holds
        // three entries.
        pickForBoard(profile, "p3", () -> addBoard(photos[2]));
        assertEquals("Your profile board is full.", ShadowToast.getTextOfLatestToast());
        TestApp.await(() -> find(profile.getWindow().getDecorView(), R.id.social_profile_board_item_delete).size() == 3);
        assertTrue(!profile.findViewById(R.id.social_profile_board_footer_add_board).isShown());
        assertEquals(3, boards().length());
    }

    @Test
    public void aStaleUnfollowShowsTheServersError() throws Exception {
        // The profile opens while ann still follows bob; the unfollow then happens on the server
        // behind the UI's back, so the button press gets the server's error shown in a toast and
        // the count stays 0.
        relate(ann, bobId, "follow");
        SocialProfileActivity profile = openProfile(bobId);
        relate(ann, bobId, "unfollow");
        profile.findViewById(R.id.social_profile_unfollow_button).performClick();
        TestApp.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("You are not following this user.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, followers(bobId));
    }
}
