/*
 * Drives the sign-up screens end to end under Robolectric. Each test starts at the launcher, goes
 * through the sign-in screen into the email form or the Twitter form, fills it in and submits it.
 * It then checks the stored refresh token, the next activity started, and the user record as the
 * server returns it. The helpers run in a fixed order: a form helper opens the sign-in screen and
 * presses its button, signUp fills the fields and presses sign-up, and me reads the signed-in user
 * back from the server using a second account.
 */
package ymst.android.sylalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountCreationTest {
    @Before
    public void setUp() {
        // Runs before every test so that each one starts from TestApp's reset state. The checks
        // for a missing refresh token depend on nothing being left over from an earlier test.
        TestApp.reset();
    }

    /** The sign-in screen's "Sign up with email". */
    private static SocialCreateAccountActivity emailForm() {
        // startNext on the launcher gives the activity it started, here the sign-in screen. That
        // screen is then the host whose next started activity is the form.
        Activity signIn = TestApp.startNext(TestApp.launcher());
        signIn.findViewById(R.id.social_signin_signup_with_email).performClick();
        return TestApp.startNext(signIn);
    }

    /** The sign-in screen's "Sign in with Twitter" for a Twitter user the server doesn't know. */
    private static SocialCreateAccountWithTwitterActivity twitterForm() {
        // Primes TestApp with an authorised Twitter session before the sign-in screen opens, so
        // the Twitter button finds credentials waiting.
        TestApp.twitterAuthorized("tw-tom", "s");
        Activity signIn = TestApp.startNext(TestApp.launcher());
        signIn.findViewById(R.id.social_signin_signin_with_twitter).performClick();
        // The sign-in screen finishes only after it has checked the Twitter user. Waiting for that
        // before calling startNext makes sure the form has actually been started.
        TestApp.await(signIn::isFinishing);
        return TestApp.startNext(signIn);
    }

    private static void fill(Activity form, int id, String text) {
        ((EditText) form.findViewById(id)).setText(text);
    }

    /**
     * The click reads the four fields at the moment it happens, so they must all be set first. A
     * display name of "" is passed through as given.
     */
    private static void signUp(Activity form, String email, String screenName, String password, String name) {
        fill(form, R.id.social_create_account_email_email_edittext, email);
        fill(form, R.id.social_create_account_username_form, screenName);
        fill(form, R.id.social_create_account_password_form, password);
        fill(form, R.id.social_create_account_email_name_edittext, name);
        form.findViewById(R.id.social_create_account_email_sign_up).performClick();
    }

    /** The signed-in user as another user sees it on the server. */
    private static JSONObject me() throws Exception {
        // The id comes from the social_service_id preference that sign-up stored. eve is created
        // on every call, and her credentials authorise the GET, so the record is read as another
        // user sees it.
        return TestApp.call("GET", "/v2/users/" + TestApp.prefs().getString("social_service_id", null) + ".json",
                TestApp.createAccount("eve@example.com", "eve", "secret5"), null).getJSONObject("user");
    }

    @Test
    public void anEmailSignUpCreatesTheAccountSignsInAndGoesOnToConfigure() throws Exception {
        SocialCreateAccountActivity form = emailForm();
        signUp(form, "bob@example.com", "bob", "secret2", "Bob B");
        // The form finishes only after the server call returns. The refresh token must already be
        // stored by then, before the next activity is looked up.
        TestApp.await(form::isFinishing);
        assertNotNull(TestApp.prefs().getString("social_service_refresh_token", null));
        Activity configure = TestApp.startNext(form);
        assertEquals(SocialConfigureActivity.class, configure.getClass());
        JSONObject bob = me();
        assertEquals("bob", bob.getString("screen_name"));
        assertEquals("Bob B", bob.getString("display_name"));

        // Skipping the services asks first, then opens the timeline.
        configure.findViewById(R.id.action_bar_skip).performClick();
        // The skip button asks for confirmation first. The configure screen finishes only after
        // confirm answers the dialog.
        TestApp.confirm();
        TestApp.await(configure::isFinishing);
        assertEquals(SocialTimelineActivity.class, TestApp.startNext(configure).getClass());
    }

    @Test
    public void aTakenEmailOrScreenNameShowsTheServersError() {
        TestApp.createAccount("ann@example.com", "ann", "secret1");
        SocialCreateAccountActivity form = emailForm();
        // The email differs from ann's only in letter case, yet it is rejected as taken. The
        // screen-name check below does the same with "Ann".
        signUp(form, "ANN@example.com", "bob", "secret2", "");
        TestApp.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(form.getString(R.string.social_api_common_error_400_email_already_taken),
                ShadowToast.getTextOfLatestToast());

        signUp(form, "bob@example.com", "Ann", "secret2", "");
        // The first error toast is still the latest one, so the wait counts toasts instead. It
        // ends only once the second error has been shown.
        TestApp.await(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(form.getString(R.string.social_api_common_error_400_screen_name_already_taken),
                ShadowToast.getTextOfLatestToast());
        // Neither rejected attempt leaves the form or stores a refresh token.
        assertFalse(form.isFinishing());
        assertNull(TestApp.prefs().getString("social_service_refresh_token", null));
    }

    @Test
    public void aNewTwitterUserSignsUpThroughTheTwitterFormAndGoesOnToConfigure() throws Exception {
        SocialCreateAccountWithTwitterActivity form = twitterForm();
        // The Twitter form is filled with only an email and a screen name; no password is entered.
        fill(form, R.id.social_create_account_form, "tom@example.com");
        fill(form, R.id.social_create_account_username_form, "tom");
        form.findViewById(R.id.social_create_account_sign_up).performClick();
        TestApp.await(form::isFinishing);
        assertEquals(SocialConfigureActivity.class, TestApp.startNext(form).getClass());
        assertNotNull(TestApp.prefs().getString("social_service_refresh_token", null));
        JSONObject tom = me();
        assertEquals("tom", tom.getString("screen_name"));
        // The new account carries the Twitter link as its first linked account.
        assertEquals("twitter", tom.getJSONArray("accounts").getJSONObject(0).getString("provider"));
    }

    @Test
    public void leavingASignUpFormGoesBackToTheStartAndDropsTheTwitterSession() {
        SocialCreateAccountActivity form = emailForm();
        form.findViewById(R.id.action_bar_back_block).performClick();
        // Back starts one activity, and that activity's own next started activity is the sign-in
        // screen, hence the two startNext calls.
        assertEquals(SocialSignInActivity.class, TestApp.startNext(TestApp.startNext(form)).getClass());

        SocialCreateAccountWithTwitterActivity twitter = twitterForm();
        twitter.findViewById(R.id.action_bar_back_block).performClick();
        // After leaving the Twitter form, no value is left under the "d" preference key.
        assertNull(TestApp.prefs().getString("d", null));
        assertEquals(SocialSignInActivity.class, TestApp.startNext(TestApp.startNext(twitter)).getClass());
    }
}
