/*
 * Tests the sign-in screen that the launcher opens when no token is stored, along its three
 * routes: the password dialog, Facebook and Twitter. Each test starts from TestApp.reset() and a
 * server account for ann, then taps the screen's views and lets the app's background work run
 * through TestApp.await. It then checks what a user sees (result codes, toasts, the next screen)
 * and what is kept: the refresh token in the app's preferences and the user record on the server.
 * Robolectric only records a startActivity call, so the tests launch each started screen
 * themselves and hand results back with TestApp.returnResult.
 */
package ymst.android.sylalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import com.facebook.Request;
import com.facebook.Session;
import com.google.android.gcm.GCMRegistrar;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /** Ann's access token, for reading her account back from the server. */
    private String ann;

    @Before
    public void setUp() {
        // Every test begins with an emptied server and a signed-out app.
        TestApp.reset();
        // createAccount gets ann's token straight from the server and leaves the app's preferences
        // alone, so the app stays signed out and the launcher still leads to sign-in.
        ann = TestApp.createAccount("ann@example.com", "ann", "secret1");
    }

    /**
     * Null here means the app holds no sign-in; the tests below check it after each failure or
     * cancel.
     */
    private static String storedRefreshToken() {
        return TestApp.prefs().getString("social_service_refresh_token", null);
    }

    /** The launcher, then the screen it opens. */
    private static SocialSignInActivity signInScreen() {
        // The launcher finishes in onCreate after starting the next screen, which startNext then
        // launches; with no token stored, that screen is the sign-in screen.
        return TestApp.startNext(TestApp.launcher());
    }

    /** Taps "Already have an account? Sign in" and opens the dialog it asks for. */
    private static SocialSignInDialogActivity openDialog(SocialSignInActivity signIn) {
        // The tap only records a start for a result; nothing is shown until the test launches the
        // dialog.
        signIn.findViewById(R.id.social_signin_signin_block).performClick();
        // peek leaves the start queued, unlike startNext. The dialog is launched with that very
        // intent so that returnResult can later match it to the sign-in screen's request.
        return TestApp.launch(Shadows.shadowOf(signIn).peekNextStartedActivityForResult().intent);
    }

    /**
     * Both fields are set on every call; passing "" empties one, which
     * signInIsRefusedUntilBothFieldsHoldText relies on.
     */
    private static void type(Activity dialog, String user, String password) {
        ((EditText) dialog.findViewById(R.id.social_signin_dialog_email_username_form)).setText(user);
        ((EditText) dialog.findViewById(R.id.social_signin_dialog_password_form)).setText(password);
    }

    @Test
    public void signInWithScreenNameStoresTheTokenAndOpensTheTimeline() {
        // The start's GCM registration reaches the app's push service, which keeps the id.
        TestApp.runStartedServices();
        // Waits until GCMRegistrar holds an id, so the sign-in below has a registration to send
        // and the last check has a non-empty value to compare.
        TestApp.await(() -> GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication()).length() > 0);
        SocialSignInActivity signIn = signInScreen();
        SocialSignInDialogActivity dialog = openDialog(signIn);
        type(dialog, "ann", "secret1");
        dialog.findViewById(R.id.social_signin_dialog_ok).performClick();
        // The dialog finishes itself only after the password request succeeds in the background;
        // await keeps the looper running until then.
        TestApp.await(dialog::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(dialog).getResultCode());
        // The token is already stored before the sign-in screen learns of the result.
        assertNotNull(storedRefreshToken());

        // Until this hand-back the sign-in screen does not know the dialog ended; on RESULT_OK it
        // finishes and starts the timeline.
        TestApp.returnResult(signIn, dialog);
        assertTrue(signIn.isFinishing());
        assertEquals(SocialTimelineActivity.class, TestApp.startNext(signIn).getClass());
        // A sign-in hands the device's push registration to the server.
        TestApp.await(() -> GCMRegistrar.getRegistrationId(RuntimeEnvironment.getApplication())
                .equals(TestApp.call("GET", "/v2/users/me.json", ann, null).optJSONObject("user").optString("gcm_registration_id")));
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndKeepsTheDialog() {
        SocialSignInDialogActivity dialog = openDialog(signInScreen());
        // The email is accepted in the user field as well, so only the password is wrong here.
        type(dialog, "ann@example.com", "wrong");
        dialog.findViewById(R.id.social_signin_dialog_ok).performClick();
        // The toast comes only after the failed request returns from a worker thread, hence the
        // wait rather than an immediate check.
        TestApp.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(dialog.getString(R.string.social_signin_dialog_failed_to_signin), ShadowToast.getTextOfLatestToast());
        // The dialog stays open for another try, and nothing is written to the preferences.
        assertFalse(dialog.isFinishing());
        assertNull(storedRefreshToken());
    }

    @Test
    public void aPasswordWithSpacesAtItsEndsSignsInAsItWasChosen() {
        // The password has a space at each end. Typing it unchanged and then succeeding shows that
        // the app sends the fields without trimming them.
        TestApp.createAccount("eve@example.com", "eve", " open sesame ");
        SocialSignInDialogActivity dialog = openDialog(signInScreen());
        type(dialog, "eve", " open sesame ");
        dialog.findViewById(R.id.social_signin_dialog_ok).performClick();
        TestApp.await(dialog::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(dialog).getResultCode());
    }

    @Test
    public void signInIsRefusedUntilBothFieldsHoldText() {
        SocialSignInDialogActivity dialog = openDialog(signInScreen());
        View ok = dialog.findViewById(R.id.social_signin_dialog_ok);
        // Freshly opened, both fields are empty.
        assertFalse(ok.isEnabled());
        // type rewrites both fields each time, so each step leaves exactly one field empty until
        // the last.
        type(dialog, "ann", "");
        assertFalse(ok.isEnabled());
        type(dialog, "", "secret1");
        assertFalse(ok.isEnabled());
        type(dialog, "ann", "secret1");
        assertTrue(ok.isEnabled());
    }

    @Test
    public void cancellingTheDialogLeavesTheSignInScreenSignedOut() {
        SocialSignInActivity signIn = signInScreen();
        SocialSignInDialogActivity dialog = openDialog(signIn);
        type(dialog, "ann", "secret1");
        // Cancel finishes the dialog at once, with no request to wait for.
        dialog.findViewById(R.id.social_signin_dialog_cancel).performClick();
        assertTrue(dialog.isFinishing());
        // The hand-back carries the dialog's cancel result; the sign-in screen stays open and no
        // token appears.
        TestApp.returnResult(signIn, dialog);
        assertFalse(signIn.isFinishing());
        assertNull(storedRefreshToken());
    }

    /** Taps "Sign in with Facebook" with the stand-in SDK handing out the given token. */
    private static SocialSignInActivity facebookSignIn(String facebookToken) {
        // Sets the token that the Facebook login hands the session for this test; reset() gives
        // each test a random one that matches no account.
        Session.setLoginAccessToken(facebookToken);
        SocialSignInActivity signIn = signInScreen();
        signIn.findViewById(R.id.social_signin_signin_with_facebook).performClick();
        // Runs the LoginActivity the tap started and passes its result back to the screen.
        TestApp.facebookLogin(signIn);
        // The server sign-in runs in the background, so the test waits for the next start. peek
        // leaves that start queued for the caller's startNext.
        TestApp.await(() -> Shadows.shadowOf(signIn).peekNextStartedActivity() != null);
        return signIn;
    }

    @Test
    public void facebookSignInOfALinkedAccountOpensTheTimeline() throws Exception {
        // Dan's account is linked to the Facebook token fb-dan and has no password.
        TestApp.call("POST", "/v2/users.json", null, new JSONObject().put("email", "dan@example.com")
                .put("screen_name", "dan").put("accounts", new JSONArray()
                        .put(new JSONObject().put("provider", "facebook").put("access_token", "fb-dan"))));
        // fb-dan matches the linked account, so the screen signs in and finishes without any form.
        SocialSignInActivity signIn = facebookSignIn("fb-dan");
        assertTrue(signIn.isFinishing());
        assertNotNull(storedRefreshToken());
        assertEquals(SocialTimelineActivity.class, TestApp.startNext(signIn).getClass());
    }

    @Test
    public void facebookSignUpOfANewUserCreatesTheLinkedAccountAndFollowsFriends() throws Exception {
        // Fay's account is linked to a different token, fb-fay; she is the friend checked at the
        // end.
        TestApp.call("POST", "/v2/users.json", null, new JSONObject().put("email", "fay@example.com")
                .put("screen_name", "fay").put("accounts", new JSONArray()
                        .put(new JSONObject().put("provider", "facebook").put("access_token", "fb-fay"))));
        // The Graph "me" answer the app reads: its name becomes the display name and its username
        // fills the form.
        Request.setGraphObject("me", new JSONObject().put("id", "4321").put("name", "Dan Fb")
                .put("username", "dan.fb").put("email", "dan@example.com"));
        // fb-dan matches no account this time, so the screen opens the create-account form instead
        // of the timeline.
        SocialSignInActivity signIn = facebookSignIn("fb-dan");
        SocialCreateAccountActivity form = TestApp.startNext(signIn);
        assertEquals("dan@example.com",
                ((EditText) form.findViewById(R.id.social_create_account_email_form)).getText().toString());
        // The username "dan.fb" arrives in the form as "dan_fb".
        assertEquals("dan_fb",
                ((EditText) form.findViewById(R.id.social_create_account_username_form)).getText().toString());

        form.findViewById(R.id.social_create_account_facebook_create_account).performClick();
        TestApp.await(form::isFinishing);
        assertEquals(SocialTimelineActivity.class, TestApp.startNext(form).getClass());
        // The new user's id, which the app keeps in its preferences after the account is made.
        String id = TestApp.prefs().getString("social_service_id", null);
        // The record is read with eve's token, as another user sees it.
        JSONObject dan = TestApp.call("GET", "/v2/users/" + id + ".json",
                TestApp.createAccount("eve@example.com", "eve", "secret5"), null).getJSONObject("user");
        assertEquals("dan_fb", dan.getString("screen_name"));
        assertEquals("Dan Fb", dan.getString("display_name"));
        assertEquals("facebook", dan.getJSONArray("accounts").getJSONObject(0).getString("provider"));
        // "Follow Facebook friends" is on unless turned off: fay, a friend on Facebook, is followed.
        JSONArray follows = TestApp.call("GET", "/v2/users/" + id + "/follows.json",
                TestApp.createAccount("gus@example.com", "gus", "secret6"), null).getJSONArray("users");
        // Exactly one follow, and it is fay: the friend whose account is linked to Facebook.
        assertEquals(1, follows.length());
        assertEquals("fay", follows.getJSONObject(0).getString("screen_name"));
    }

    @Test
    public void twitterSignInReachesTwitterAndShowsItsFailure() {
        SocialSignInActivity signIn = signInScreen();
        // No Twitter pair is stored, so the tap goes to Twitter's authorisation, which fails here
        // and shows the auth-failed toast.
        signIn.findViewById(R.id.social_signin_signin_with_twitter).performClick();
        TestApp.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(signIn.getString(R.string.sharer_error_twitter_auth_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(signIn.isFinishing());
        assertNull(storedRefreshToken());
        // Twitter's answer would come back to this screen through its callback URL.
        Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse("fxcameratw://callback-signin?oauth_verifier=v"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The manifest's filter for this scheme resolves the callback to the sign-in screen, so
        // Twitter's answer would reopen that screen.
        assertEquals(SocialSignInActivity.class.getName(),
                signIn.getPackageManager().resolveActivity(callback, 0).activityInfo.name);
    }

    @Test
    public void twitterSignInOfALinkedAccountOpensTheTimeline() throws Exception {
        // Tom's account is linked to the Twitter token tw-tom with secret s.
        TestApp.call("POST", "/v2/users.json", null, new JSONObject().put("email", "tom@example.com")
                .put("screen_name", "tom").put("accounts", new JSONArray().put(new JSONObject()
                        .put("provider", "twitter").put("oauth_token", "tw-tom").put("oauth_token_secret", "s"))));
        // The same pair is stored where the app's TwitterAuth reads it, as if Twitter had already
        // answered.
        TestApp.twitterAuthorized("tw-tom", "s");
        SocialSignInActivity signIn = signInScreen();
        signIn.findViewById(R.id.social_signin_signin_with_twitter).performClick();
        // With the stored pair the screen signs in directly, with no dialog, and finishes itself.
        TestApp.await(signIn::isFinishing);
        assertNotNull(storedRefreshToken());
        assertEquals(SocialTimelineActivity.class, TestApp.startNext(signIn).getClass());
    }
}
