/*
 * Tests the shared-photo screen and the screens it leads to: comments, likers, the overflow menu,
 * the share chooser and the profile board, all against SocialServer through TestApp. setUp creates
 * three accounts before every test. Each test then posts photos and actions as those accounts over
 * REST, signs in as ann, and checks both what the screen shows and what the server stored
 * afterwards. openPhoto waits until the screen's sharedPhoto is filled, so callers can read its
 * views and buttons at once. openMenu and send act on a screen passed to them and return the next
 * screen, or nothing.
 */
package ymst.android.sylalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ymst.android.sylalix.TestApp.confirm;
import static ymst.android.sylalix.TestApp.find;
import static ymst.android.sylalix.TestApp.text;
import static ymst.android.sylalix.TestApp.texts;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import com.sylalix.social.server.SocialServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PhotoTest {
    /**
     * Bearer tokens for the three accounts, plus the user ids of ann and bob; carl's id is never
     * needed.
     */
    String ann, bob, carl, annId, bobId;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        ann = TestApp.createAccount("ann@example.com", "ann", "secret1");
        bob = TestApp.createAccount("bob@example.com", "bob", "secret2");
        carl = TestApp.createAccount("carl@example.com", "carl", "secret3");
        annId = TestApp.id(ann);
        bobId = TestApp.id(bob);
    }

    static SocialSharedPhotoActivity openPhoto(String photoId) {
        SocialSharedPhotoActivity screen = TestApp.launch(new Intent(RuntimeEnvironment.getApplication(),
                SocialSharedPhotoActivity.class).putExtra("photo_id", photoId));
        // The photo loads asynchronously; the screen's text, tags and buttons are read only after
        // sharedPhoto is set.
        TestApp.await(() -> screen.sharedPhoto != null);
        return screen;
    }

    JSONObject serverPhoto(String id) throws Exception {
        // Reads the server's stored copy, so the counts are checked at the source, not only on
        // screen.
        return TestApp.call("GET", "/v2/photos/" + id + ".json", bob, null).getJSONObject("photo");
    }

    @Test
    public void opensAPhotoWithCaptionTagsOwnerAndCounts() throws Exception {
        String id = TestApp.postPhoto(bob, "a heron", "bird", "lake").getString("id");
        TestApp.call("POST", "/v2/photos/" + id + "/favorite.json", carl, null);
        TestApp.call("POST", "/v2/photos/" + id + "/comments.json", carl, new JSONObject().put("text", "nice"));
        TestApp.signInAndLoadMe("ann", "secret1");
        SocialSharedPhotoActivity screen = openPhoto(id);
        assertEquals("a heron", text(screen, R.id.social_shared_photo_item_caption_text));
        assertEquals("bob", text(screen, R.id.social_shared_photo_item_username));
        assertEquals(Arrays.asList("bird", "lake"), texts(screen.tagsLayout, R.id.social_shared_photo_tag_button_text));
        // The expected text comes from the same plurals resource with count 1, so the assertion
        // holds in any locale.
        assertEquals(screen.getResources().getQuantityString(R.plurals.social_shared_photo_like_count, 1, 1),
                text(screen, R.id.social_shared_photo_item_like_count));
        assertEquals(screen.getResources().getQuantityString(R.plurals.social_shared_photo_comment_count, 1, 1),
                text(screen, R.id.social_shared_photo_item_comment_count));
        // Each comment row shows the username and text joined by a space.
        assertEquals(Arrays.asList("carl nice"), texts(screen.getWindow().getDecorView(), R.id.social_shared_photo_comment_listing_item_text));
    }

    @Test
    public void likesAndRepostsFromThePhotoScreen() throws Exception {
        String id = TestApp.postPhoto(bob, "a heron").getString("id");
        TestApp.signInAndLoadMe("ann", "secret1");
        SocialSharedPhotoActivity screen = openPhoto(id);
        String oneLike = screen.getResources().getQuantityString(R.plurals.social_shared_photo_like_count, 1, 1);
        String noLikes = screen.getResources().getQuantityString(R.plurals.social_shared_photo_like_count, 0, 0);
        screen.likeButton.performClick();
        // The count text changes only after the server answers, so the test waits on it before
        // checking the button swap and stored favorite_count.
        TestApp.await(() -> text(screen, R.id.social_shared_photo_item_like_count).equals(oneLike));
        assertTrue(screen.unlikeButton.isShown());
        assertEquals(1, serverPhoto(id).getInt("favorite_count"));
        screen.unlikeButton.performClick();
        TestApp.await(() -> text(screen, R.id.social_shared_photo_item_like_count).equals(noLikes));
        assertTrue(screen.likeButton.isShown());
        assertEquals(0, serverPhoto(id).getInt("favorite_count"));

        screen.repostButton.performClick();
        // The test waits for the other button to become clickable before checking that it is shown
        // and that the server count changed.
        TestApp.await(() -> screen.unrepostButton.isClickable());
        assertTrue(screen.unrepostButton.isShown());
        assertEquals(1, serverPhoto(id).getInt("repost_count"));
        screen.unrepostButton.performClick();
        TestApp.await(() -> screen.repostButton.isClickable());
        assertTrue(screen.repostButton.isShown());
        assertEquals(0, serverPhoto(id).getInt("repost_count"));
    }

    static void send(SocialCommentListingActivity screen, String text) {
        screen.commentEditText.setText(text);
        screen.findViewById(R.id.social_comment_listing_comment_send_button).performClick();
    }

    JSONArray serverComments(String id) throws Exception {
        // Ascending order puts the oldest first, so indices 0 to 2 follow posting order.
        return TestApp.call("GET", "/v2/photos/" + id + "/comments.json?sort_order=asc", bob, null).getJSONArray("comments");
    }

    @Test
    public void listsPostsAndRepliesToComments() throws Exception {
        String id = TestApp.postPhoto(bob, "a heron").getString("id");
        String carls = TestApp.call("POST", "/v2/photos/" + id + "/comments.json", carl, new JSONObject().put("text", "nice"))
                .getJSONObject("comment").getString("id");
        TestApp.signInAndLoadMe("ann", "secret1");
        SocialSharedPhotoActivity photo = openPhoto(id);
        photo.findViewById(R.id.social_shared_photo_item_comment_button).performClick();
        SocialCommentListingActivity screen = TestApp.startNext(photo);
        View root = screen.getWindow().getDecorView();
        TestApp.await(() -> texts(root, R.id.social_comment_listing_item_comment).equals(Arrays.asList("nice")));
        assertEquals(Arrays.asList("carl"), texts(root, R.id.social_comment_listing_item_username));

        send(screen, "   ");
        // A text of spaces only is not sent, so the sending flag stays false.
        assertTrue(!screen.sending);
        send(screen, "lovely");
        TestApp.await(() -> texts(root, R.id.social_comment_listing_item_comment).equals(Arrays.asList("nice", "lovely")));
        // After a send the input box is cleared.
        assertEquals("", screen.commentEditText.getText().toString());

        // Only carl's row offers a reply: my own comment has none.
        List<View> replies = new ArrayList<View>();
        // find returns every view with the id, hidden ones included, so only shown reply buttons
        // are counted.
        for (View v : find(root, R.id.social_comment_listing_item_reply_button)) if (v.isShown()) replies.add(v);
        assertEquals(1, replies.size());
        replies.get(0).performClick();
        // Reply fills the box with the author's name and a trailing space, ready for the text.
        assertEquals("carl ", screen.commentEditText.getText().toString());
        send(screen, screen.commentEditText.getText() + "thanks");
        TestApp.await(() -> texts(root, R.id.social_comment_listing_item_comment).size() == 3);

        JSONArray comments = serverComments(id);
        assertEquals(3, comments.length());
        assertEquals("lovely", comments.getJSONObject(1).getString("text"));
        // The plain comment carries no reply field, while the reply names carl's comment id.
        assertTrue(!comments.getJSONObject(1).has("in_reply_to_comment_id"));
        assertEquals("carl thanks", comments.getJSONObject(2).getString("text"));
        assertEquals(carls, comments.getJSONObject(2).getString("in_reply_to_comment_id"));
    }

    @Test
    public void listsTheLikersOfAPhoto() throws Exception {
        String dan = TestApp.createAccount("dan@example.com", "dan", "secret4");
        String id = TestApp.postPhoto(bob, "a heron").getString("id");
        TestApp.call("POST", "/v2/photos/" + id + "/favorite.json", carl, null);
        TestApp.call("POST", "/v2/photos/" + id + "/favorite.json", dan, null);
        TestApp.signInAndLoadMe("ann", "secret1");
        SocialSharedPhotoActivity photo = openPhoto(id);
        photo.likeCountView.performClick();
        SocialUserListingActivity likers = TestApp.startNext(photo);
        View root = likers.getWindow().getDecorView();
        TestApp.await(() -> texts(root, R.id.social_user_listing_item_username).size() == 2);
        // Likers are listed newest first: dan liked after carl.
        assertEquals(Arrays.asList("dan", "carl"), texts(root, R.id.social_user_listing_item_username));
    }

    /** Opens the photo's overflow menu from the photo screen's action bar. */
    static OverflowMenuActivity openMenu(SocialSharedPhotoActivity photo) {
        photo.actionBarOverflowButton.performClick();
        // The overflow button starts OverflowMenuActivity; startNext returns that started screen.
        return TestApp.startNext(photo);
    }

    @Test
    public void deletesMyPhotoFromItsMenu() throws Exception {
        String id = TestApp.postPhoto(ann, "my lunch").getString("id");
        TestApp.signInAndLoadMe("ann", "secret1");
        SocialSharedPhotoActivity photo = openPhoto(id);
        OverflowMenuActivity menu = openMenu(photo);
        // For the viewer's own photo the three slots are share link, promote and delete, from head
        // to tail.
        assertEquals(Arrays.asList(menu.getString(R.string.dialog_share_link_title),
                menu.getString(R.string.social_shared_photo_dialog_promote_my_photo_title),
                menu.getString(R.string.social_shared_photo_dialog_delete_photo_title)),
                Arrays.asList(text(menu, R.id.overflow_menu_head_text), text(menu, R.id.overflow_menu_middle_text),
                        text(menu, R.id.overflow_menu_tail_text)));
        menu.findViewById(R.id.overflow_menu_tail_block).performClick();
        // confirm answers the confirmation dialog that delete asks for.
        confirm();
        TestApp.await(menu::isFinishing);
        assertEquals(0, TestApp.call("GET", "/v2/users/" + annId + "/photos.json", ann, null).getJSONArray("photos").length());
        // The photo screen closes on the menu's answer.
        Shadows.shadowOf(photo).receiveResult(menu.getIntent(), Shadows.shadowOf(menu).getResultCode(), null);
        assertTrue(photo.isFinishing());
    }

    @Test
    public void reportsAnothersPhotoFromItsMenu() throws Exception {
        String id = TestApp.postPhoto(bob, "a heron").getString("id");
        TestApp.signInAndLoadMe("ann", "secret1");
        OverflowMenuActivity menu = openMenu(openPhoto(id));
        // For another account's photo the head slot reports it and the middle slot is hidden.
        assertEquals(menu.getString(R.string.social_shared_photo_dialog_inappropriate_photo_title), text(menu, R.id.overflow_menu_head_text));
        assertTrue(!menu.findViewById(R.id.overflow_menu_middle_block).isShown());
        menu.findViewById(R.id.overflow_menu_head_block).performClick();
        confirm();
        TestApp.await(menu::isFinishing);
        // The server's log line records the owner's id and the photo id of the report.
        assertTrue(SocialServer.logs.contains("report user " + bobId + " " + id));
    }

    @Test
    public void promotesMyPhotoToTheProfileBoard() throws Exception {
        String id = TestApp.postPhoto(ann, "my lunch").getString("id");
        TestApp.signInAndLoadMe("ann", "secret1");
        OverflowMenuActivity menu = openMenu(openPhoto(id));
        menu.findViewById(R.id.overflow_menu_middle_block).performClick();
        TestApp.await(menu::isFinishing);
        Intent profile = Shadows.shadowOf(menu).getNextStartedActivity();
        assertEquals(SocialProfileActivity.class.getName(), profile.getComponent().getClassName());
        // Promoting opens the viewer's own profile, marked with is_me.
        assertTrue(profile.getBooleanExtra("is_me", false));
        JSONArray boards = TestApp.call("GET", "/v2/users/me.json", ann, null).getJSONObject("user")
                .getJSONArray("profile_board_containers");
        assertEquals(1, boards.length());
        assertEquals(id, boards.getJSONObject(0).getString("photo_id"));
        // A photo on the board is not offered again.
        menu = openMenu(openPhoto(id));
        // Once the photo is on the board, the promote slot is hidden.
        assertTrue(!menu.findViewById(R.id.overflow_menu_middle_block).isShown());
    }

    @Test
    public void promotingPastTheBoardLimitSaysSoAndOpensMyProfile() throws Exception {
        // Three photos are put on the board first; the test expects a further promote to be
        // refused while the count stays at three.
        for (int i = 0; i < 3; i++) {
            TestApp.call("POST", "/v2/users/me/profile_board_containers.json", ann,
                    new JSONObject().put("photo_id", TestApp.postPhoto(ann, "board " + i).getString("id")));
        }
        String id = TestApp.postPhoto(ann, "my lunch").getString("id");
        TestApp.signInAndLoadMe("ann", "secret1");
        OverflowMenuActivity menu = openMenu(openPhoto(id));
        menu.findViewById(R.id.overflow_menu_middle_block).performClick();
        TestApp.await(menu::isFinishing);
        assertEquals(SocialProfileActivity.class.getName(),
                Shadows.shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        // A toast explains the refusal, while the profile still opens.
        assertTrue(ShadowToast.getTextOfLatestToast() != null);
        assertEquals(3, TestApp.call("GET", "/v2/users/me.json", ann, null).getJSONObject("user")
                .getJSONArray("profile_board_containers").length());
    }

    @Test
    public void aRepostOpensAsItsOriginal() throws Exception {
        String id = TestApp.postPhoto(bob, "a heron", "bird").getString("id");
        String repost = TestApp.call("POST", "/v2/photos/" + id + "/repost.json", carl, null).getJSONObject("photo").getString("id");
        TestApp.signInAndLoadMe("ann", "secret1");
        // Opening a repost by its own id shows the original's owner, caption and tags.
        SocialSharedPhotoActivity screen = openPhoto(repost);
        assertEquals("bob", text(screen, R.id.social_shared_photo_item_username));
        assertEquals("a heron", text(screen, R.id.social_shared_photo_item_caption_text));
        assertEquals(Arrays.asList("bird"), texts(screen.tagsLayout, R.id.social_shared_photo_tag_button_text));
    }

    @Test
    public void sharesThePhotoLinkThroughTheChooser() throws Exception {
        JSONObject posted = TestApp.postPhoto(ann, "my lunch");
        ShadowPackageManager apps = Shadows.shadowOf(
                RuntimeEnvironment.getApplication().getPackageManager());
        // Two activities that accept a plain-text ACTION_SEND are registered, so the chooser has
        // exactly two choices.
        for (String app : new String[] { "com.example.mail", "com.example.chat" }) {
            ComponentName share = new ComponentName(app, app + ".Share");
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataType("text/plain");
            apps.addActivityIfNotPresent(share);
            apps.addIntentFilterForActivity(share, filter);
        }
        TestApp.signInAndLoadMe("ann", "secret1");
        OverflowMenuActivity menu = openMenu(openPhoto(posted.getString("id")));
        menu.findViewById(R.id.overflow_menu_head_block).performClick();
        TestApp.await(menu::isFinishing);
        CustomApplicationChooserActivity chooser = TestApp.startNext(menu);
        List<View> choices = find(chooser.getWindow().getDecorView(), R.id.chooser_item_clicker_root);
        assertEquals(2, choices.size());
        // The choice at index 1 is the mail activity, although it was registered first.
        choices.get(1).performClick();
        Intent sent = Shadows.shadowOf(chooser).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.mail", "com.example.mail.Share"), sent.getComponent());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The shared text is the caption, a blank line, then the photo's public URL.
        assertEquals("my lunch\n\n" + posted.getString("public_url"), sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    static String commentRow(SocialCommentListingActivity screen, int position) {
        // The row is built from the adapter directly, so positions off screen can be read too.
        View row = screen.commentAdapter.getView(position, null, screen.listView.getRefreshableView());
        return ((TextView) row.findViewById(R.id.social_comment_listing_item_comment)).getText().toString();
    }

    @Test
    public void olderCommentsLoadAtTheTop() throws Exception {
        String id = TestApp.postPhoto(bob, "a heron").getString("id");
        // Comments c1 to c25 are posted oldest first.
        for (int i = 1; i <= 25; i++) {
            TestApp.call("POST", "/v2/photos/" + id + "/comments.json", carl, new JSONObject().put("text", "c" + i));
        }
        TestApp.signInAndLoadMe("ann", "secret1");
        SocialCommentListingActivity screen = TestApp.launch(new Intent(RuntimeEnvironment.getApplication(),
                SocialCommentListingActivity.class).putExtra("photo_id", id));
        TestApp.await(() -> screen.commentAdapter.getCount() == 20 && screen.ready);
        // Waits until the list is no longer waiting for layout before reading what is on screen.
        TestApp.settle(() -> !screen.listView.getRefreshableView().isLayoutRequested());
        assertEquals(20, screen.commentAdapter.getCount());
        // The first page holds the latest 20 comments: 25 − 20 + 1 = 6, so c6 to c25.
        assertEquals(Arrays.asList("c6", "c25"), Arrays.asList(commentRow(screen, 0), commentRow(screen, 19)));
        // c25 is on screen, so the list opens at its newest end.
        assertTrue(texts(screen.getWindow().getDecorView(), R.id.social_comment_listing_item_comment).contains("c25"));

        // Scrolling to the top loads the remaining five above, so c1 becomes position 0 and c25
        // position 24.
        screen.listView.getRefreshableView().setSelection(0);
        TestApp.settle(() -> screen.commentAdapter.getCount() == 25);
        assertEquals(Arrays.asList("c1", "c25"), Arrays.asList(commentRow(screen, 0), commentRow(screen, 24)));
    }
}
