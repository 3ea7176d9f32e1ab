/*
 * Drives MultipleSharerActivity from the intent the editor sends, through posting and the dialogs
 * it asks for, to the timeline afterwards, checking the photos and share logs on the test server.
 * The static helpers are used in order: saved writes a JPEG and builds its intent, open launches
 * the sharer and waits for its opening upload, post taps Post and launches the finished dialog,
 * and closeOnItsOwn lets that dialog close and returns its result. Network state, linked services,
 * followers and the photo count are set up before opening to choose the case each test covers.
 */
package ymst.android.sylalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.sylalix.social.server.SocialServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * ann's token, used both to sign in and to read her photos from the server.
     */
    private String ann;

    @Before
    public void setUp() {
        TestApp.reset();
        ann = TestApp.createAccount("ann@example.com", "ann", "secret1");
        TestApp.signInAndLoadMe("ann", "secret1");
    }

    /**
     * A saved JPEG (a small one, or above 100 px a full-quality noisy one of more than 1 MB) and the
     * intent the editor's openSharer sends for it, with a file: URI in place of the MediaStore one.
     */
    static Intent saved(int size) throws Exception {
        // Sizes above 100 get random pixels, which JPEG cannot shrink much, while smaller sizes
        // use one value for every pixel and stay small.
        int[] pixels = new int[size * size];
        // The fixed seed makes the same size always yield the same bytes.
        Random noise = new Random(7);
        for (int i = 0; i < pixels.length; i++) pixels[i] = size > 100 ? 0xFF000000 | noise.nextInt() : 0xFF336699;
        // The file name depends only on the size, so two calls with 64 write the same file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "FxCam_" + size + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 100 keeps the noisy image large, above the limit the upload check refuses.
            Bitmap.createBitmap(pixels, size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        // The extras follow the editor's; the filter name Old Film is what the posted photo must
        // carry.
        return new Intent(RuntimeEnvironment.getApplication(), MultipleSharerActivity.class)
                .putExtra("url", Uri.fromFile(file).toString()).putExtra("after_share", false)
                .putExtra("filter_name", "Old Film").putExtra("is_enable_frame", false).putExtra("from_camera", true)
                .putExtra("is_square", true).putExtra("uses_autoadjust", false).putExtra("is_from_otherapps", false);
    }

    /** Opens the share screen and waits for the upload it starts on opening. */
    static MultipleSharerActivity open(Intent intent) {
        MultipleSharerActivity sharer = TestApp.launch(intent);
        // Either an upload request or a share error ends the wait, so open also serves the failing
        // cases.
        TestApp.await(() -> sharer.uploadRequest != null || sharer.shareError != null);
        return sharer;
    }

    /** Taps Post and waits for the finished dialog the sharer asks for. */
    static ShareFinishedDialogActivity post(MultipleSharerActivity sharer) {
        sharer.findViewById(R.id.action_bar_post).performClick();
        // The finished dialog is launched by the test from the intent the sharer asked a result
        // for.
        TestApp.await(() -> Shadows.shadowOf(sharer).peekNextStartedActivityForResult() != null);
        return TestApp.launch(Shadows.shadowOf(sharer).getNextStartedActivityForResult().intent);
    }

    /** The finished dialog closes itself after a second. */
    static void closeOnItsOwn(MultipleSharerActivity sharer, ShareFinishedDialogActivity done) {
        // Advancing the main looper by one second lets the dialog close itself; its result is then
        // passed back to the sharer.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(done.isFinishing());
        TestApp.returnResult(sharer, done);
    }

    private JSONArray myPhotos() throws Exception {
        // Read with ann's token; the tests take index 0 as the photo just posted.
        return TestApp.call("GET", "/v2/users/me/photos.json", ann, null).getJSONArray("photos");
    }

    @Test
    public void postsASavedPhotoWithCaptionAndTagsThenShowsTheFinishedDialogAndTheTimeline() throws Exception {
        MultipleSharerActivity sharer = open(saved(64));
        ((EditText) sharer.findViewById(R.id.edittext_message)).setText("my lunch");
        // The food default tag is chosen before the tagging screen adds Picnic, and the saved
        // tag_names are food then picnic, lowercased.
        sharer.findViewById(R.id.social_default_tag_food).findViewById(R.id.social_default_tag_layout).performClick();
        sharer.findViewById(R.id.sharer_tags_block).performClick();
        // The tagging screen runs from the intent the sharer requested, and its result goes back
        // through returnResult.
        SocialTaggingActivity tagging = TestApp.launch(Shadows.shadowOf(sharer).getNextStartedActivityForResult().intent);
        EditText field = tagging.findViewById(R.id.social_tagging_form);
        field.setText("Picnic");
        TestApp.enter(field);
        tagging.findViewById(R.id.social_tagging_close).performClick();
        TestApp.returnResult(sharer, tagging);

        ShareFinishedDialogActivity done = post(sharer);
        assertEquals(done.getString(R.string.dialog_finished_message),
                ((TextView) done.findViewById(R.id.share_finished_dialog_text)).getText().toString());
        JSONObject photo = myPhotos().getJSONObject(0);
        assertEquals("my lunch", photo.getString("description"));
        assertEquals("[\"food\",\"picnic\"]", photo.getJSONArray("tag_names").toString());
        assertEquals("Old Film", photo.getString("filter_name"));

        // Once the dialog closes, the sharer finishes and starts the timeline, which shows the new
        // caption.
        closeOnItsOwn(sharer, done);
        assertTrue(sharer.isFinishing());
        SocialTimelineActivity timeline = TestApp.startNext(sharer);
        TestApp.await(() -> TestApp.captions(timeline).equals(List.of("my lunch")));
    }

    @Test
    public void crossPostsToTheConnectedFacebookWhileTwitterCannotBeReached() throws Exception {
        Session.setLoginAccessToken("fb-ann");
        MultipleSharerActivity sharer = open(saved(64));
        // The Twitter connect ends in the auth-failed toast and leaves the connect button shown.
        sharer.findViewById(R.id.sharer_connect_tw).performClick();
        TestApp.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(sharer.getString(R.string.sharer_error_twitter_auth_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, sharer.findViewById(R.id.sharer_connect_tw).getVisibility());

        sharer.findViewById(R.id.sharer_connect_fb).performClick();
        TestApp.facebookLogin(sharer);
        // Facebook is linked once the server lists one account, and the Facebook switch appears on
        // the sharer.
        TestApp.await(() -> TestApp.call("GET", "/v2/users/me/accounts.json", ann, null).optJSONArray("accounts").length() == 1);
        TestApp.await(() -> sharer.findViewById(R.id.sharer_switch_fb).getVisibility() == View.VISIBLE);
        post(sharer);
        String id = myPhotos().getJSONObject(0).getString("id");
        // The server log holds exactly one share entry, for facebook and the new photo's id, so
        // nothing was sent to Twitter.
        assertEquals(List.of("share #facebook " + id), SocialServer.logs.stream().filter(l -> l.startsWith("share")).toList());
    }

    @Test
    public void anUploadTheClientRefusesShowsItsErrorWhenPosting() throws Exception {
        // The 1000 px noisy image is refused: the error shows at Post, the posting dialog is not
        // showing, no finished dialog is requested and no photo is stored.
        MultipleSharerActivity sharer = open(saved(1000));
        sharer.findViewById(R.id.action_bar_post).performClick();
        TestApp.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(sharer.getString(R.string.social_api_files_error_400_content_too_large), ShadowToast.getTextOfLatestToast());
        assertFalse(sharer.postingDialog.isShowing());
        assertNull(Shadows.shadowOf(sharer).peekNextStartedActivityForResult());
        assertEquals(0, myPhotos().length());
    }

    @Test
    public void offlineTheUploadFailsAndOnlinePostUploadsAgain() throws Exception {
        TestApp.setOnline(false);
        MultipleSharerActivity sharer = open(saved(64));
        // Post while offline shows the no-connection toast; after going online a second Post
        // uploads and stores one photo.
        sharer.findViewById(R.id.action_bar_post).performClick();
        assertEquals(sharer.getString(R.string.sharer_error_noconnection), ShadowToast.getTextOfLatestToast());
        TestApp.setOnline(true);
        post(sharer);
        assertEquals(1, myPhotos().length());
    }

    @Test
    public void aRegularPosterIsAskedToRateTheAppAfterPosting() throws Exception {
        String annId = TestApp.id(ann);
        // Thirty followers and ten earlier photos make ann a regular poster, and me must be loaded
        // before posting so the sharer can see that.
        for (int i = 0; i < 30; i++) {
            TestApp.relate(TestApp.createAccount("f" + i + "@example.com", "f" + i, "secret"), annId, "follow");
        }
        for (int i = 0; i < 10; i++) TestApp.postPhoto(ann, "photo " + i);
        MultipleSharerActivity sharer = open(saved(64));
        TestApp.await(() -> sharer.me != null);
        closeOnItsOwn(sharer, post(sharer));

        // After the finished dialog, the sharer asks for the rate-me promotion; its OK starts a
        // VIEW intent and closes the promotion.
        SharerPromotionDialogActivity promotion = TestApp.launch(Shadows.shadowOf(sharer).getNextStartedActivityForResult().intent);
        assertEquals(promotion.getString(R.string.dialog_sharer_rate_me_title),
                ((TextView) promotion.findViewById(R.id.dialog_sharer_promotion_title)).getText().toString());
        promotion.findViewById(R.id.dialog_sharer_promotion_ok_button).performClick();
        assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(promotion).getNextStartedActivity().getAction());
        assertTrue(promotion.isFinishing());
        TestApp.returnResult(sharer, promotion);
        // The sharer then goes to the timeline, and show_rate_app_remain is read as 0; the default
        // of 5 makes a missing value fail.
        assertEquals(SocialTimelineActivity.class.getName(), Shadows.shadowOf(sharer).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, TestApp.prefs().getInt("show_rate_app_remain", 5));
    }

    @Test
    public void leavingKeepsTheCaptionAndTagsForTheNextShare() throws Exception {
        MultipleSharerActivity sharer = open(saved(64));
        ((EditText) sharer.findViewById(R.id.edittext_message)).setText("later");
        sharer.findViewById(R.id.social_default_tag_travel).findViewById(R.id.social_default_tag_layout).performClick();
        // Back keeps the caption and chosen tag, so a new sharer for the same file restores both,
        // with the travel tag selected.
        sharer.findViewById(R.id.action_bar_back_block).performClick();
        assertTrue(sharer.isFinishing());

        MultipleSharerActivity again = open(saved(64));
        assertEquals("later", ((EditText) again.findViewById(R.id.edittext_message)).getText().toString());
        assertEquals(List.of("travel"), List.copyOf(again.tags.keySet()));
        assertTrue(again.findViewById(R.id.social_default_tag_travel).findViewById(R.id.social_default_tag_layout).isSelected());
    }
}
