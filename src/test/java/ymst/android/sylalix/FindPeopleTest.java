/*
 * Tests the find-people flow against TestApp's backend: each test signs in one account, opens the
 * screen from the account page and checks the listed user names. Follows are confirmed by polling
 * the follows endpoint, not only the buttons. Facebook and address-book lookups start a listing
 * activity, which the tests pick up with startNext once the start shows up. The Contacts provider
 * answers every query with one row, so matching can be checked against one phone number and one
 * mixed-case e-mail.
 */
package ymst.android.sylalix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Session;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FindPeopleTest {
    /**
     * Value returned by createAccount and passed as the caller to TestApp.call; the next field
     * holds its id.
     */
    private String ann;
    private String annId;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        ann = TestApp.createAccount("ann@example.com", "ann", "secret1");
        annId = TestApp.id(ann);
        TestApp.signInAndLoadMe("ann", "secret1");
    }

    /**
     * Reads the follows from the server on every call, so await conditions poll the live list.
     * JSON errors become assertion errors because the conditions passed to await do not throw
     * checked exceptions.
     */
    private List<String> following() {
        List<String> names = new ArrayList<String>();
        try {
            JSONArray users = TestApp.call("GET", "/v2/users/" + annId + "/follows", ann, null).getJSONArray("users");
            for (int i = 0; i < users.length(); i++) names.add(users.getJSONObject(i).getString("screen_name"));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
        return names;
    }

    /** The rows of the activity's list, by the user name they show. */
    private static View row(Activity activity, String name) {
        // Searches the whole window and returns the first row whose username matches exactly, or
        // null while the list has not loaded, which the await calls poll on.
        for (View v : TestApp.find(activity.getWindow().getDecorView(), R.id.social_user_listing_item_root)) {
            if (name.equals(((TextView) v.findViewById(R.id.social_user_listing_item_username)).getText().toString())) return v;
        }
        return null;
    }

    private static SocialFindPeopleActivity openFindPeople() {
        // Opened from the account page as a user would; startNext launches whatever the page
        // started.
        SocialAccountActivity myPage = TestApp.launch(new Intent(RuntimeEnvironment.getApplication(), SocialAccountActivity.class));
        TestApp.onMyPage(myPage, R.id.social_account_find_people_block).performClick();
        return TestApp.startNext(myPage);
    }

    @Test
    public void listsFeaturedUsersAndFollowsFromTheList() throws Exception {
        String carl = TestApp.createAccount("carl@example.com", "carl", "secret");
        String dave = TestApp.createAccount("dave@example.com", "dave", "secret");
        TestApp.relate(dave, TestApp.id(carl), "follow");
        SocialFindPeopleActivity findPeople = openFindPeople();
        // Waiting for the later row, then the whole list order is checked.
        TestApp.await(() -> row(findPeople, "dave") != null);
        assertEquals(Arrays.asList("carl", "dave"), TestApp.texts(findPeople, R.id.social_user_listing_item_username));

        row(findPeople, "carl").findViewById(R.id.social_user_listing_item_follow_button).performClick();
        // The follow is confirmed on the server first; the row's switch to the unfollow button is
        // awaited separately.
        TestApp.await(() -> following().contains("carl"));
        TestApp.await(() -> row(findPeople, "carl").findViewById(R.id.social_user_listing_item_unfollow_button).isShown());
    }

    @Test
    public void findsFriendsFromALinkedFacebookAccount() throws Exception {
        String bob = TestApp.createAccount("bob@example.com", "bob", "secret");
        TestApp.createAccount("carl@example.com", "carl", "secret");
        // Only this account has a linked Facebook account; the third account has none and must not
        // be listed.
        TestApp.call("POST", "/v2/users/me/accounts", bob, new JSONObject().put("provider", "facebook").put("access_token", "bob-fb"));
        Session.setLoginAccessToken("ann-fb");
        SocialFindPeopleActivity findPeople = openFindPeople();
        findPeople.findViewById(R.id.social_find_people_facebook).performClick();
        TestApp.facebookLogin(findPeople);
        TestApp.await(() -> Shadows.shadowOf(findPeople).peekNextStartedActivity() != null);
        SocialFindPeopleListingActivity listing = TestApp.startNext(findPeople);
        // The Facebook path also links the account to the signed-in user on the server, which the
        // next check reads back.
        assertEquals(0, listing.listType);
        assertEquals("facebook", TestApp.call("GET", "/v2/users/me/accounts", ann, null).getJSONArray("accounts")
                .getJSONObject(0).getString("provider"));
        TestApp.await(() -> row(listing, "bob") != null);
        assertEquals(Arrays.asList("bob"), TestApp.texts(listing, R.id.social_user_listing_item_username));

        row(listing, "bob").findViewById(R.id.social_user_listing_item_follow_button).performClick();
        TestApp.await(() -> following().contains("bob"));
    }

    /** The device's address book: one phone number and one e-mail address. */
    public static class Contacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Rows use the caller's projection, and addRow throws unless it has exactly one
            // column; the phone URI gets the number, any other URI the e-mail in mixed case.
            MatrixCursor rows = new MatrixCursor(projection);
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) rows.addRow(new Object[] { "+81 90-1234-5678" });
            else rows.addRow(new Object[] { "Dave@Example.com" });
            return rows;
        }

        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void findsAddressBookMatches() throws Exception {
        // Registers the provider under the contacts authority so the app's contact queries reach
        // it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        String carl = TestApp.createAccount("carl@example.com", "carl", "secret");
        // The stored number has no plus sign, spaces or dash, so a match needs the contact's +81
        // 90-1234-5678 reduced to 819012345678.
        TestApp.call("PUT", "/v2/users/me", carl, new JSONObject().put("telephone_number", "819012345678"));
        TestApp.createAccount("dave@example.com", "dave", "secret");
        // This account matches neither contact and must stay out of the list.
        TestApp.createAccount("erin@example.com", "erin", "secret");
        SocialFindPeopleActivity findPeople = openFindPeople();
        findPeople.findViewById(R.id.social_find_people_addressbook).performClick();
        TestApp.confirm();
        TestApp.await(() -> Shadows.shadowOf(findPeople).peekNextStartedActivity() != null);
        SocialFindPeopleListingActivity listing = TestApp.startNext(findPeople);
        // Waits for exactly two rows before checking their order.
        TestApp.await(() -> TestApp.texts(listing, R.id.social_user_listing_item_username).size() == 2);
        assertEquals(Arrays.asList("carl", "dave"), TestApp.texts(listing, R.id.social_user_listing_item_username));

        row(listing, "dave").findViewById(R.id.social_user_listing_item_follow_button).performClick();
        TestApp.await(() -> following().contains("dave"));
    }

    @Test
    public void anEmptyAddressBookIsToldWithoutAsking() throws Exception {
        // No provider is registered in this test, so the address book yields no contacts.
        SocialFindPeopleActivity findPeople = openFindPeople();
        findPeople.findViewById(R.id.social_find_people_addressbook).performClick();
        TestApp.confirm();
        TestApp.await(() -> Shadows.shadowOf(findPeople).peekNextStartedActivity() != null);
        SocialFindPeopleListingActivity listing = TestApp.startNext(findPeople);
        TestApp.await(() -> listing.emptyView.isShown());
        assertEquals("No friends found in your address book.", ((TextView) listing.findViewById(R.id.social_find_people_listing_empty_view_text)).getText().toString());
    }

    @Test
    public void aFacebookAccountOfAnotherUserIsRefused() throws Exception {
        String bob = TestApp.createAccount("bob@example.com", "bob", "secret");
        // The other account already holds this token, so linking it for the signed-in user must
        // fail with a toast, start no listing and add no account.
        TestApp.call("POST", "/v2/users/me/accounts", bob, new JSONObject().put("provider", "facebook").put("access_token", "shared-fb"));
        Session.setLoginAccessToken("shared-fb");
        SocialFindPeopleActivity findPeople = openFindPeople();
        findPeople.findViewById(R.id.social_find_people_facebook).performClick();
        TestApp.facebookLogin(findPeople);
        TestApp.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This account is already in use.", ShadowToast.getTextOfLatestToast());
        assertEquals(null, Shadows.shadowOf(findPeople).peekNextStartedActivity());
        assertEquals(0, TestApp.call("GET", "/v2/users/me/accounts", ann, null).getJSONArray("accounts").length());
    }

    @Test
    public void featuredUsersComeTwentyAPage() throws Exception {
        // 25 users give a full first page of 20 and a second page of 5.
        for (int i = 1; i <= 25; i++) TestApp.createAccount("u" + i + "@example.com", "u" + i, "secret");
        SocialFindPeopleActivity findPeople = openFindPeople();
        // The footer count is read from the inner ListView of the pull-to-refresh wrapper.
        ListView list = findPeople.listView.getRefreshableView();
        TestApp.await(() -> findPeople.userAdapter.getCount() == 20);
        TestApp.scrollToEnd(list);
        TestApp.await(() -> findPeople.userAdapter.getCount() == 25);
        // This scroll asks for the page after the 25th user.
        TestApp.scrollToEnd(list);
        // An empty page ends the paging: the progress footer goes.
        TestApp.await(() -> list.getFooterViewsCount() == 0);
        assertEquals(25, findPeople.userAdapter.getCount());
    }
}
