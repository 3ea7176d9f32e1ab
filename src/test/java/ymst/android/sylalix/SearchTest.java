/*
 * Drives the search screen, the Discover route into it and the tagging screen through their views
 * against the test server held by TestApp, then checks both what the lists show and what the
 * server recorded. Every test starts from a reset server with three accounts and only ann signed
 * in. The private helpers find result rows by the text view a row holds, so user rows and tag rows
 * in the same list can be read apart. Asynchronous loads are checked through TestApp.await, and
 * followersOf reads the server directly to confirm that taps on the follow buttons reached it.
 */
package ymst.android.sylalix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Searching users and tags, and choosing tags while posting. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Tokens from createAccount; carl's screen name is bobcat, so the query "bob" matches two
     * users, bob and bobcat.
     */
    private String ann, bob, carl;

    @Before
    public void setUp() {
        // The reset comes first so that accounts and posts from an earlier test cannot change the
        // result counts awaited below.
        TestApp.reset();
        ann = TestApp.createAccount("ann@example.com", "ann", "secret1");
        bob = TestApp.createAccount("bob@example.com", "bob", "secret2");
        carl = TestApp.createAccount("carl@example.com", "bobcat", "secret3");
        // Only ann is signed in; bob and carl exist only to be searched for and followed.
        TestApp.signInAndLoadMe("ann", "secret1");
    }

    /**
     * Starts the search screen directly, without the Discover route that the first test takes.
     */
    private static SocialSearchActivity openSearch() {
        return TestApp.launch(new Intent(RuntimeEnvironment.getApplication(), SocialSearchActivity.class));
    }

    /** Opens the search from the search bar at the top of Discover, as a user does. */
    private static SocialSearchActivity openSearchFromDiscover() {
        // The search bar is taken to be the first child of the grid's first row; the click on it
        // must happen before startNext picks up the activity it started.
        SocialDiscoverActivity discover = TestApp.launch(new Intent(RuntimeEnvironment.getApplication(), SocialDiscoverActivity.class));
        ((ViewGroup) TestApp.rows(discover.gridView.getRefreshableView()).get(0)).getChildAt(0).performClick();
        return TestApp.startNext(discover);
    }

    /**
     * Accepts either a PullToRefreshListView, whose inner list holds the rows, or a plain ListView
     * under the same id.
     */
    private static ListView results(Activity screen) {
        View list = screen.findViewById(R.id.social_search_listview);
        return list instanceof PullToRefreshListView ? ((PullToRefreshListView) list).getRefreshableView() : (ListView) list;
    }

    /** The rows of the result list with the given text view in them. */
    private static List<View> rows(Activity screen, int textId) {
        // Rows without the given view are dropped, so one list can be queried for user names or
        // for tag names separately.
        List<View> rows = new ArrayList<View>();
        for (View row : TestApp.rows(results(screen))) {
            if (row.findViewById(textId) != null) rows.add(row);
        }
        return rows;
    }

    private static List<String> texts(Activity screen, int textId) {
        List<String> texts = new ArrayList<String>();
        // Texts keep the rows' order, which the list assertions in the tests depend on.
        for (View row : rows(screen, textId)) texts.add(((TextView) row.findViewById(textId)).getText().toString());
        return texts;
    }

    /**
     * Returns the first row whose text matches exactly; any later row with the same text is never
     * reached.
     */
    private static View row(Activity screen, int textId, String text) {
        for (View row : rows(screen, textId)) {
            if (((TextView) row.findViewById(textId)).getText().toString().equals(text)) return row;
        }
        // The failure message lists the texts that were present, showing what the list held
        // instead.
        throw new AssertionError("no row " + text + " in " + texts(screen, textId));
    }

    private List<String> followersOf(String token) {
        // Reads bob's followers from the server rather than from the UI, so a follow tap is
        // checked where it lands; only screen_name is kept for each user.
        JSONArray users = TestApp.call("GET", "/v2/users/" + TestApp.id(token) + "/followers.json", token, null).optJSONArray("users");
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < users.length(); i++) names.add(users.optJSONObject(i).optString("screen_name"));
        return names;
    }

    @Test
    public void searchFindsUsersToFollowAndUnfollow() {
        // Entering through Discover tests the search bar route as well as the search itself.
        SocialSearchActivity search = openSearchFromDiscover();
        ((EditText) search.findViewById(R.id.social_search_searchtext)).setText("bob");
        // Both canLoad and a count of two must hold before the names are read: bob, then bobcat.
        TestApp.await(() -> search.canLoad && search.resultAdapter.getCount() == 2);
        assertEquals(List.of("bob", "bobcat"), texts(search, R.id.social_user_listing_item_username));

        View bobRow = row(search, R.id.social_user_listing_item_username, "bob");
        // Before following, bob's row shows the follow button and hides the unfollow button.
        assertEquals(View.GONE, bobRow.findViewById(R.id.social_user_listing_item_unfollow_button).getVisibility());
        bobRow.findViewById(R.id.social_user_listing_item_follow_button).performClick();
        // The server's follower list for bob is the proof that the tap was sent.
        TestApp.await(() -> followersOf(bob).contains("ann"));

        // The row is fetched afresh on every check and again after the wait instead of reusing
        // bobRow, so the assertions see whatever view the list now shows for bob.
        TestApp.await(() -> row(search, R.id.social_user_listing_item_username, "bob")
                .findViewById(R.id.social_user_listing_item_unfollow_button).getVisibility() == View.VISIBLE);
        bobRow = row(search, R.id.social_user_listing_item_username, "bob");
        assertEquals(View.GONE, bobRow.findViewById(R.id.social_user_listing_item_follow_button).getVisibility());
        bobRow.findViewById(R.id.social_user_listing_item_unfollow_button).performClick();
        // Unfollowing empties bob's followers again.
        TestApp.await(() -> followersOf(bob).isEmpty());
        // carl was never followed, so his list stays empty, showing the taps touched only bob.
        assertEquals(List.of(), followersOf(carl));
    }

    @Test
    public void openedUsersAndTagsAreKeptAsRecentSearches() {
        // cat is used on two of bob's photos and car on one.
        TestApp.postPhoto(bob, "a cat", "cat");
        TestApp.postPhoto(bob, "a car", "car", "cat");
        SocialSearchActivity search = openSearch();
        EditText field = search.findViewById(R.id.social_search_searchtext);
        field.setText("bob");
        TestApp.await(() -> search.canLoad && search.resultAdapter.getCount() == 2);
        // Tapping a user row starts a profile whose user_id extra must be carl's id, the account
        // named bobcat.
        row(search, R.id.social_user_listing_item_username, "bobcat").findViewById(R.id.social_user_listing_item_root).performClick();
        assertEquals(TestApp.id(carl), Shadows.shadowOf(search).getNextStartedActivity().getStringExtra("user_id"));

        // The field is cleared before switching tabs and the tag query typed only after the
        // switch.
        field.setText("");
        // The tab bar's second block switches the search to tags.
        search.findViewById(R.id.two_item_tab_bar_second_block).performClick();
        field.setText("ca");
        TestApp.await(() -> search.canLoad && search.resultAdapter.getCount() == 2);
        // "ca" matches both tags, listed cat before car.
        assertEquals(List.of("cat", "car"), texts(search, R.id.social_search_tag_listing_item_tag_name));
        row(search, R.id.social_search_tag_listing_item_tag_name, "car").performClick();
        Intent tagPage = Shadows.shadowOf(search).getNextStartedActivity();
        assertEquals(SocialTagPageActivity.class.getName(), tagPage.getComponent().getClassName());
        assertEquals("car", tagPage.getStringExtra("tag_name"));

        // A new search screen with an empty field shows the opened user and tag as recent
        // searches: bobcat on the user tab and, on the tag tab, car but not cat, which was listed
        // but never opened.
        SocialSearchActivity again = openSearch();
        TestApp.await(() -> again.resultAdapter.getCount() == 1);
        assertEquals(List.of("bobcat"), texts(again, R.id.social_user_listing_item_username));
        again.findViewById(R.id.two_item_tab_bar_second_block).performClick();
        assertEquals(List.of("car"), texts(again, R.id.social_search_tag_listing_item_tag_name));
    }

    @Test
    public void queriesTheSearchRejectsSendNothing() {
        TestApp.postPhoto(bob, "a cat", "cat");
        SocialSearchActivity search = openSearch();
        EditText field = search.findViewById(R.id.social_search_searchtext);
        // A one-letter user query is entered; the adapter stays empty and canLoad remains true
        // afterwards.
        field.setText("b");
        TestApp.enter(field);
        assertEquals(0, search.resultAdapter.getCount());
        assertEquals(true, search.canLoad);

        field.setText("");
        search.findViewById(R.id.two_item_tab_bar_second_block).performClick();
        // "c-t" holds a character the tag check refuses: a toast carries that error, the empty
        // view shows the tags text, and the adapter stays empty.
        field.setText("c-t");
        TestApp.enter(field);
        assertEquals(search.getString(R.string.social_api_tags_validate_tag_contains_invalid_character_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, search.findViewById(R.id.social_search_empty_view).getVisibility());
        assertEquals(search.getString(R.string.social_search_empty_view_text_tags),
                ((TextView) search.findViewById(R.id.social_search_empty_view_text)).getText().toString());
        assertEquals(true, search.canLoad);
        assertEquals(0, search.resultAdapter.getCount());
    }

    /**
     * Collects the text of each chosen-tag chip in layout order, which is the order the tags were
     * chosen.
     */
    private static List<String> chosen(SocialTaggingActivity tagging) {
        List<String> names = new ArrayList<String>();
        ViewGroup chips = tagging.findViewById(R.id.social_tagging_item_tag_buttons_layout);
        for (int i = 0; i < chips.getChildCount(); i++) {
            names.add(((TextView) chips.getChildAt(i).findViewById(R.id.social_tagging_tag_button_text)).getText().toString());
        }
        return names;
    }

    @Test
    public void taggingChoosesSuggestedAndPublicTagsAndRemovesThem() {
        TestApp.postPhoto(ann, "my sun", "sun");
        TestApp.postPhoto(bob, "a cat", "cat");
        TestApp.postPhoto(bob, "a car", "car", "cat");
        // The tag given at launch is "Dog" and the first chip reads "dog", so given tags are shown
        // lowercased.
        ArrayList<String> given = new ArrayList<String>(List.of("Dog"));
        SocialTaggingActivity tagging = TestApp.launch(new Intent(RuntimeEnvironment.getApplication(), SocialTaggingActivity.class)
                .putStringArrayListExtra("tag_names", given));
        assertEquals(List.of("dog"), chosen(tagging));
        // With nothing typed, the list suggests the three tags of the posted photos, sun, cat and
        // car in that order.
        TestApp.await(() -> tagging.searchAdapter.getCount() == 3);
        assertEquals(List.of("sun", "cat", "car"), texts(tagging, R.id.social_tagging_listing_item_tag_name));
        row(tagging, R.id.social_tagging_listing_item_tag_name, "sun").findViewById(R.id.social_tagging_listing_item_root).performClick();

        EditText field = tagging.findViewById(R.id.social_tagging_form);
        // Typing "car" narrows the suggestions to one row.
        field.setText("car");
        TestApp.await(() -> tagging.searchAdapter.getCount() == 1);
        row(tagging, R.id.social_tagging_listing_item_tag_name, "car").findViewById(R.id.social_tagging_listing_item_root).performClick();
        // Choosing a suggestion clears the form.
        assertEquals("", field.getText().toString());

        // "Blue sky" entered becomes two chips, blue and sky, while "c-t" is refused with a toast
        // and adds none.
        field.setText("Blue sky");
        TestApp.enter(field);
        field.setText("c-t");
        TestApp.enter(field);
        assertEquals(tagging.getString(R.string.social_api_tags_validate_tag_contains_invalid_character_error), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("dog", "sun", "car", "blue", "sky"), chosen(tagging));

        ViewGroup chips = tagging.findViewById(R.id.social_tagging_item_tag_buttons_layout);
        // Deleting chip 0 removes dog, the tag given at launch.
        chips.getChildAt(0).findViewById(R.id.social_tagging_tag_button_delete).performClick();
        tagging.findViewById(R.id.social_tagging_close).performClick();
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(tagging).getResultCode());
        // Closing returns RESULT_OK with the remaining tags in chip order.
        assertEquals(List.of("sun", "car", "blue", "sky"), Shadows.shadowOf(tagging).getResultIntent().getStringArrayListExtra("tag_names"));
    }
}
