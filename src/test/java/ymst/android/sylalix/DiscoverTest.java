/*
 * Covers the browsing screens against TestApp's server. setUp creates ann and bob and signs ann
 * in. Tests post photos as other users, then launch Discover, the tag page, the photo listing in
 * each mode, or the web-link opener, and compare what appears or opens with the ids the server
 * returned. The helpers read results back as a user would: gridPhotos walks Discover's adapter
 * rows, trendingTag picks a tag cell by row and column, and openedPhotos taps every clickable grid
 * cell and records each photo_id it opens. The last two tests delete a photo while it is open and
 * return RESULT_OK to the host, then wait for the host to reload without it.
 */
package ymst.android.sylalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sylalix.social.api.Photo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import ymst.android.sylalix.view.HeadersGridView;

/** Discover, the tag page, photo listings by mode and opening a web photo link. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
    /**
     * Account handles from createAccount. They are passed to postPhoto and TestApp.call to act as
     * that user.
     */
    private String ann, bob;

    @Before
    public void setUp() {
        TestApp.reset();
        ann = TestApp.createAccount("ann@example.com", "ann", "secret1");
        bob = TestApp.createAccount("bob@example.com", "bob", "secret2");
        // ann is signed in and her profile loaded before any screen opens.
        TestApp.signInAndLoadMe("ann", "secret1");
    }

    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /** The photo ids that a Discover grid shows, row by row. */
    private static List<String> gridPhotos(SocialDiscoverActivity discover) {
        List<String> ids = new ArrayList<String>();
        // Each adapter row holds a list of photos, so ids come out row by row and left to right.
        for (int row = 0; row < discover.photoAdapter.getCount(); row++) {
            for (Object photo : (List<?>) discover.photoAdapter.getItem(row)) ids.add(((Photo) photo).getId());
        }
        return ids;
    }

    private static TextView trendingTag(SocialDiscoverActivity discover, int row, int column) {
        LinearLayout container = discover.findViewById(R.id.social_discover_trending_tag_container);
        // The container holds one LinearLayout per row of tags, and each of those holds the tag
        // TextViews by column.
        return (TextView) ((LinearLayout) container.getChildAt(row)).getChildAt(column);
    }

    /** Taps each photo of a photo listing grid in turn; returns the ids of the photos it opens. */
    private static List<String> openedPhotos(FxBaseActivity host, View screen) {
        List<String> ids = new ArrayList<String>();
        for (View row : TestApp.rows(((HeadersGridView) screen.findViewById(R.id.social_photo_listing_gridview)).getRefreshableView())) {
            for (int i = 0; row instanceof LinearLayout && i < ((LinearLayout) row).getChildCount(); i++) {
                View cell = ((LinearLayout) row).getChildAt(i);
                // Cells without a click listener are skipped, so only photo cells are tapped.
                if (!cell.hasOnClickListeners()) continue;
                cell.performClick();
                // Reads the started intent right after each tap, so every id is paired with the
                // tap that opened it.
                Intent opened = Shadows.shadowOf(host).getNextStartedActivity();
                assertEquals(SocialSharedPhotoActivity.class.getName(), opened.getComponent().getClassName());
                ids.add(opened.getStringExtra("photo_id"));
            }
        }
        return ids;
    }

    @Test
    public void discoverShowsPopularPhotosAndTrendingTagsAndATagOpensItsPage() {
        // bob posts cat, then dog, which also carries the cat tag. So cat is on both photos and
        // dog on one.
        String cat = TestApp.postPhoto(bob, "a cat", "cat").optString("id");
        String dog = TestApp.postPhoto(bob, "a dog", "dog", "cat").optString("id");
        SocialDiscoverActivity discover = TestApp.launch(intent(SocialDiscoverActivity.class));
        TestApp.await(() -> !discover.loading && discover.photoAdapter.getCount() > 0);

        // dog, posted second, comes first in the grid.
        assertEquals(List.of(dog, cat), gridPhotos(discover));
        // cat, on both photos, leads the tags, with dog next.
        TextView first = trendingTag(discover, 0, 0);
        assertEquals("cat", first.getText().toString());
        assertEquals("dog", trendingTag(discover, 0, 1).getText().toString());
        // The spare third cell of the first row is INVISIBLE and keeps its space. The second row,
        // with no tags left for it, is GONE.
        assertEquals(View.INVISIBLE, trendingTag(discover, 0, 2).getVisibility());
        assertEquals(View.GONE, ((View) trendingTag(discover, 1, 0).getParent()).getVisibility());

        first.performClick();
        Intent next = Shadows.shadowOf(discover).getNextStartedActivity();
        assertEquals(SocialTagPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("cat", next.getStringExtra("tag_name"));
    }

    @Test
    public void discoverOpenedOfflineReloadsWhenTheNetworkComesBack() {
        // Offline from the start, Discover's load fails with a toast and shows the no-internet
        // view over an empty grid.
        TestApp.setOnline(false);
        TestApp.postPhoto(bob, "a cat", "cat");
        SocialDiscoverActivity discover = TestApp.launch(intent(SocialDiscoverActivity.class));
        TestApp.await(() -> ShadowToast.getTextOfLatestToast() != null);
        View offline = discover.findViewById(R.id.social_discover_empty_view_no_internet);
        assertEquals(View.VISIBLE, offline.getVisibility());
        assertEquals(0, discover.photoAdapter.getCount());

        TestApp.setOnline(true);
        // Once back online, Reload fetches again and the offline view is hidden.
        offline.findViewById(R.id.empty_view_no_internet_reload).performClick();
        TestApp.await(() -> discover.photoAdapter.getCount() > 0);
        assertEquals(View.GONE, offline.getVisibility());
        assertEquals("cat", trendingTag(discover, 0, 0).getText().toString());
    }

    @Test
    public void theTagPageShowsThePhotosAndTheUsersOfTheTag() {
        String carl = TestApp.createAccount("carl@example.com", "carl", "secret3");
        String first = TestApp.postPhoto(bob, "a cat", "cat").optString("id");
        String second = TestApp.postPhoto(carl, "another cat", "cat", "sun").optString("id");
        TestApp.postPhoto(carl, "sunset", "sun");
        // carl favourites the first cat photo before the page opens.
        TestApp.call("POST", "/v2/photos/" + first + "/favorite.json", carl, null);
        SocialTagPageActivity page = TestApp.launch(intent(SocialTagPageActivity.class).putExtra("tag_name", "cat"));
        // Both fragments and their views appear only after the page starts, so the test waits for
        // all four to be non-null before reading them.
        TestApp.await(() -> page.photoListingFragment != null && page.userListingFragment != null
                && page.photoListingFragment.getView() != null && page.userListingFragment.getView() != null);
        ListView users = ((PullToRefreshListView) page.userListingFragment.getView().findViewById(R.id.social_user_listing_listview)).getRefreshableView();
        // With two users, more than two rows means the list holds rows besides the user rows.
        // Those rows have no username view and are skipped below.
        TestApp.await(() -> users.getAdapter() != null && TestApp.rows(users).size() > 2);

        assertEquals(List.of(first, second), openedPhotos(page, page.photoListingFragment.getView()));
        List<String> names = new ArrayList<String>();
        for (View row : TestApp.rows(users)) {
            TextView name = row.findViewById(R.id.social_user_listing_item_username);
            if (name != null) names.add(name.getText().toString());
        }
        // Only those who posted #cat photos are listed, each once, with bob before carl.
        assertEquals(List.of("bob", "carl"), names);
    }

    private static String title(FxBaseActivity screen) {
        return ((TextView) screen.findViewById(R.id.action_bar_text)).getText().toString();
    }

    @Test
    public void photoListingsShowFavoritedPopularTaggedAndUserPhotos() {
        String bobsCat = TestApp.postPhoto(bob, "a cat", "cat").optString("id");
        String bobsDog = TestApp.postPhoto(bob, "a dog", "dog").optString("id");
        String annsCat = TestApp.postPhoto(ann, "my cat", "cat").optString("id");
        TestApp.call("POST", "/v2/photos/" + bobsDog + "/favorite.json", ann, null);
        String bobId = TestApp.id(bob);

        // Each entry is a launch intent, its expected title and its expected photo ids in grid
        // order. With no list_mode the listing shows ann's likes; modes 2, 3 and 4 give popular
        // photos, a tag's photos and one user's photos.
        Object[][] modes = {
                { intent(SocialPhotoListingActivity.class), "Likes", List.of(bobsDog) },
                { intent(SocialPhotoListingActivity.class).putExtra("list_mode", 2), "Popular", List.of(bobsDog, annsCat, bobsCat) },
                { intent(SocialPhotoListingActivity.class).putExtra("list_mode", 3).putExtra("tag_name", "cat"), "#cat", List.of(annsCat, bobsCat) },
                { intent(SocialPhotoListingActivity.class).putExtra("list_mode", 4).putExtra("target_user_id", bobId)
                        .putExtra("target_user_name", "bob"), "Photos by bob", List.of(bobsDog, bobsCat) } };
        for (Object[] mode : modes) {
            SocialPhotoListingActivity listing = TestApp.launch((Intent) mode[0]);
            View screen = listing.findViewById(R.id.social_photo_listing_container);
            // Each listing counts as ready once its loading view is GONE.
            TestApp.await(() -> screen.findViewById(R.id.social_photo_listing_loading_view).getVisibility() == View.GONE);
            assertEquals(mode[1], title(listing));
            assertEquals(mode[2], openedPhotos(listing, screen));
        }
    }

    @Test
    public void aWebPhotoLinkOpensThePhotoItNames() {
        JSONObject photo = TestApp.postPhoto(bob, "a cat", "cat");
        // Opens the photo's public_url, exactly as the server gave it, through a VIEW intent.
        SocialOpenWebPhotoPageActivity page = TestApp.launch(new Intent(Intent.ACTION_VIEW, Uri.parse(photo.optString("public_url")),
                RuntimeEnvironment.getApplication(), SocialOpenWebPhotoPageActivity.class));
        TestApp.await(page::isFinishing);
        Intent next = Shadows.shadowOf(page).getNextStartedActivity();
        assertEquals(SocialSharedPhotoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(photo.optString("id"), next.getStringExtra("photo_id"));
    }

    @Test
    public void aWebPhotoLinkToNoPhotoShowsAnErrorAndCloses() {
        // The link's label matches no photo.
        SocialOpenWebPhotoPageActivity page = TestApp.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.photoapp.example/p/nosuchlabel"),
                RuntimeEnvironment.getApplication(), SocialOpenWebPhotoPageActivity.class));
        TestApp.await(page::isFinishing);
        assertNull(Shadows.shadowOf(page).getNextStartedActivity());
        assertEquals(page.getString(R.string.social_api_common_error_loading_failure), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhotoDeletedWhileOpenFromDiscoverLeavesTheGridOnReturn() {
        String cat = TestApp.postPhoto(bob, "a cat", "cat").optString("id");
        String dog = TestApp.postPhoto(bob, "a dog", "dog").optString("id");
        SocialDiscoverActivity discover = TestApp.launch(intent(SocialDiscoverActivity.class));
        TestApp.await(() -> !discover.loading && discover.photoAdapter.getCount() > 0);
        View first = null;
        // Takes the first single-image cell found among the grid rows.
        for (View row : TestApp.rows(discover.gridView.getRefreshableView())) {
            if (first == null) first = row.findViewById(R.id.social_irregular_sized_grid_single_image_item);
        }
        first.performClick();
        Intent opened = Shadows.shadowOf(discover).getNextStartedActivity();
        assertEquals(dog, opened.getStringExtra("photo_id"));

        TestApp.call("DELETE", "/v2/photos/" + dog + ".json", bob, null);
        // Returns RESULT_OK from the photo screen to Discover, which then shows only cat.
        Shadows.shadowOf(discover).receiveResult(opened, Activity.RESULT_OK, null);
        TestApp.await(() -> gridPhotos(discover).equals(List.of(cat)));
    }

    @Test
    public void aPhotoDeletedWhileOpenFromAListingLeavesItOnReturn() {
        String cat = TestApp.postPhoto(bob, "a cat", "cat").optString("id");
        String dog = TestApp.postPhoto(bob, "a dog", "dog").optString("id");
        SocialPhotoListingActivity listing = TestApp.launch(intent(SocialPhotoListingActivity.class).putExtra("list_mode", 2));
        View screen = listing.findViewById(R.id.social_photo_listing_container);
        TestApp.await(() -> screen.findViewById(R.id.social_photo_listing_loading_view).getVisibility() == View.GONE);
        // Both photos are popular, dog listed before cat.
        assertEquals(List.of(dog, cat), openedPhotos(listing, screen));

        TestApp.call("DELETE", "/v2/photos/" + cat + ".json", bob, null);
        openedPhotos(listing, screen); // the cat is opened last
        // The result arrives with a bare intent carrying no photo_id, and the listing then shows
        // only dog.
        Shadows.shadowOf(listing).receiveResult(intent(SocialSharedPhotoActivity.class), Activity.RESULT_OK, null);
        TestApp.await(() -> openedPhotos(listing, screen).equals(List.of(dog)));
    }
}
