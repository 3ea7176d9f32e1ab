/*
 * Exercises the settings screen Config and the screens it opens, checking each change both in the
 * views and on the test server through the users, preferences and accounts endpoints. Each test
 * resets the server, creates ann, records her id from users/me and signs in; openConfig then waits
 * for the profile load to end before any tap is made. Facebook links are driven through the
 * stubbed Session and Request values set before the screen opens, Twitter through values stored in
 * the app's preferences. Sign-out and unregistration are followed through the chain of activities
 * each starts.
 */
package ymst.android.sylalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Session;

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
public class SettingsTest {
    /**
     * ann holds the access token, and annId the id used in every per-user path.
     */
    private String ann;
    private String annId;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        ann = TestApp.createAccount("ann@example.com", "ann", "secret1");
        // The id is read through the API with the token alone, before the app signs in.
        annId = me().getString("id");
        TestApp.signInAndLoadMe("ann", "secret1");
    }

    private JSONObject me() {
        return TestApp.call("GET", "/v2/users/me.json", ann, null).optJSONObject("user");
    }

    private JSONObject prefs() throws Exception {
        // Read through a POST with a null body, whose reply carries the preferences object; the
        // switch tests compare it after each tap.
        return TestApp.call("POST", "/v2/users/" + annId + "/preferences.json", ann, null).getJSONObject("preferences");
    }

    /** Opens the settings as the tab bar's setting button does, and waits for the profile and the preferences. */
    private static Config openConfig() {
        Config config = TestApp.launch(new Intent(RuntimeEnvironment.getApplication(), Config.class));
        // Three conditions must hold together: the username shows ann, socialLoadStarted is false
        // and the loading view is hidden; without this wait, taps could come while loading is
        // still in progress.
        TestApp.await(() -> "ann".equals(config.usernameText.getText().toString()) && !config.socialLoadStarted
                && config.loadingView.getVisibility() != View.VISIBLE);
        return config;
    }

    private static void idle(Config config) {
        // Used after each enter on email or phone so that the next field is not typed while the
        // loading view is still showing.
        TestApp.await(() -> config.loadingView.getVisibility() != View.VISIBLE);
    }

    private static void type(TextView field, String text) {
        // Focus is requested before the text is set, as a user's typing would do.
        field.requestFocus();
        field.setText(text);
    }

    @Test
    public void editsTheProfileAndShowsItOnReopening() throws Exception {
        Config config = openConfig();
        type(config.nameEdit, "Ann Lee");
        type(config.locationEdit, "Kyoto");
        type(config.emailEdit, "ann.lee@example.com");
        // Email and phone are each committed with enter and then waited on; name, location and bio
        // are left for the Done tap.
        TestApp.enter(config.emailEdit);
        idle(config);
        type(config.phoneEdit, "+81 90 1234 5678");
        TestApp.enter(config.phoneEdit);
        idle(config);
        type(config.bioEdit, "Film and tea");
        config.findViewById(R.id.action_bar_done).performClick();
        // Done finishes the screen, and the server values are read only once it is finishing.
        TestApp.await(config::isFinishing);

        JSONObject me = me();
        assertEquals("Ann Lee", me.getString("display_name"));
        assertEquals("Kyoto", me.getString("location"));
        assertEquals("Film and tea", me.getString("biography"));
        assertEquals("ann.lee@example.com", me.getString("email"));
        assertEquals("+81 90 1234 5678", me.getString("telephone_number"));

        // A fresh Config must show the saved values loaded back from the server.
        Config again = openConfig();
        assertEquals("Ann Lee", again.nameEdit.getText().toString());
        assertEquals("Kyoto", again.locationEdit.getText().toString());
        assertEquals("Film and tea", again.bioEdit.getText().toString());
        assertEquals("ann.lee@example.com", again.emailEdit.getText().toString());
        assertEquals("+81 90 1234 5678", again.phoneEdit.getText().toString());
    }

    @Test
    public void anInvalidEmailOrPhoneIsRefusedAndTheFieldRestored() throws Exception {
        Config config = openConfig();
        // Both bad values are expected to produce this same invalid-parameter toast.
        String refused = RuntimeEnvironment.getApplication().getString(R.string.social_api_common_error_400_invalid_parameter);
        type(config.emailEdit, "ann at example");
        TestApp.enter(config.emailEdit);
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // The refused email is put back to the stored one.
        assertEquals("ann@example.com", config.emailEdit.getText().toString());
        // The toast is reset so the next check sees the phone's toast and not the email's.
        ShadowToast.reset();
        type(config.phoneEdit, "call me");
        TestApp.enter(config.phoneEdit);
        assertEquals(refused, ShadowToast.getTextOfLatestToast());
        // There was no stored number, so the field is restored to empty and the server never gets
        // a telephone_number.
        assertEquals("", config.phoneEdit.getText().toString());
        idle(config);
        assertEquals("ann@example.com", me().getString("email"));
        assertFalse(me().has("telephone_number"));
    }

    private static boolean checked(Activity activity, int id) {
        return ((CheckBox) activity.findViewById(id)).isChecked();
    }

    @Test
    public void notificationSwitchesAreLoadedFromAndSavedToTheServer() throws Exception {
        // Seeds one mail switch off on the server before opening, so the screen must show it off
        // while an untouched push switch stays on.
        TestApp.call("POST", "/v2/users/" + annId + "/preferences.json", ann, new JSONObject().put("preferences",
                new JSONObject().put("mail_notification_events", new JSONObject().put("my_photo.favorited", false))));
        Config config = openConfig();
        assertFalse(checked(config, R.id.config_notification_like_mail));
        assertTrue(checked(config, R.id.config_notification_follow_app));

        // Each tap waits until socialLoadStarted is false before the next tap is made.
        config.findViewById(R.id.config_notification_follow_app).performClick();
        TestApp.await(() -> !config.socialLoadStarted);
        config.findViewById(R.id.config_notification_following_post_mail).performClick();
        TestApp.await(() -> !config.socialLoadStarted);
        // follow_app maps to push myself.followed and following_post_mail to mail following.post,
        // while mail myself.followed keeps its true value.
        assertFalse(prefs().getJSONObject("push_notification_events").getBoolean("myself.followed"));
        assertFalse(prefs().getJSONObject("mail_notification_events").getBoolean("following.post"));
        assertTrue(prefs().getJSONObject("mail_notification_events").getBoolean("myself.followed"));

        // Reopening reads all four back, including like_mail, which was seeded off.
        Config again = openConfig();
        assertFalse(checked(again, R.id.config_notification_follow_app));
        assertFalse(checked(again, R.id.config_notification_following_post_mail));
        assertFalse(checked(again, R.id.config_notification_like_mail));
        assertTrue(checked(again, R.id.config_notification_follow_mail));
    }

    @Test
    public void offlineTheSwitchesShowTheChoicesLastLoaded() throws Exception {
        // Seeds one mail switch and one push switch off while online.
        TestApp.call("POST", "/v2/users/" + annId + "/preferences.json", ann, new JSONObject().put("preferences",
                new JSONObject().put("mail_notification_events", new JSONObject().put("following.post", false))
                        .put("push_notification_events", new JSONObject().put("my_photo.commented", false))));
        // One online opening loads the choices; then the network is turned off and a new Config
        // must show those last loaded values, with an unseeded push switch still on.
        openConfig().finish();
        TestApp.setOnline(false);
        Config offline = TestApp.launch(new Intent(RuntimeEnvironment.getApplication(), Config.class));
        TestApp.await(() -> !offline.socialLoadStarted);
        assertFalse(checked(offline, R.id.config_notification_following_post_mail));
        assertFalse(checked(offline, R.id.config_notification_comment_app));
        assertTrue(checked(offline, R.id.config_notification_following_post_app));
    }

    private JSONObject account(String provider) {
        // Returns the server's linked account for the provider, or null when none matches.
        JSONArray accounts = TestApp.call("GET", "/v2/users/" + annId + "/accounts.json", ann, null).optJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.optJSONObject(i).optString("provider").equals(provider)) return accounts.optJSONObject(i);
        }
        return null;
    }

    @Test
    public void linksAndUnlinksFacebook() throws Exception {
        // The Facebook stubs are set before the screen opens: the login token and the me object
        // whose name the row then shows.
        Session.setLoginAccessToken("fb-ann");
        Request.setGraphObject("me", new JSONObject().put("id", "7001").put("name", "Ann Fb").put("email", "ann@example.com"));
        Config config = openConfig();
        config.findViewById(R.id.button_fb_login).performClick();
        // facebookLogin completes the login that the button started.
        TestApp.facebookLogin(config);
        TestApp.await(() -> "Ann Fb".equals(TestApp.text(config, R.id.fb_user_name)));
        assertNotNull(account("facebook"));
        config.finish();

        // Reopened, settings find the linked account and keep the row linked.
        Config reopened = openConfig();
        // The reopened screen shows the name and the logout button without a new login.
        assertEquals("Ann Fb", TestApp.text(reopened, R.id.fb_user_name));
        assertEquals(View.VISIBLE, reopened.findViewById(R.id.button_fb_logout).getVisibility());
        reopened.findViewById(R.id.button_fb_logout).performClick();
        TestApp.await(() -> reopened.findViewById(R.id.button_fb_login).getVisibility() == View.VISIBLE
                && account("facebook") == null);
        // Unlinking also clears the active Session's token.
        assertNull(Session.getActiveSession().getAccessToken());
    }

    @Test
    public void twitterCannotLinkWithoutNetworkAndUnlinks() throws Exception {
        Config config = openConfig();
        config.findViewById(R.id.button_tw_login).performClick();
        // The login attempt ends in the auth-failed toast, and the login button stays shown with
        // no account on the server.
        TestApp.await(() -> RuntimeEnvironment.getApplication().getString(R.string.sharer_error_twitter_auth_failed)
                .equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, config.findViewById(R.id.button_tw_login).getVisibility());
        assertNull(account("twitter"));
        config.finish();

        // A Twitter link is made directly on the server, and the matching values are stored in the
        // app's preferences under d, b, tw_user_id and tw_user_name, so Config opens already
        // linked.
        JSONObject linked = TestApp.call("POST", "/v2/users/" + annId + "/accounts.json", ann, new JSONObject()
                .put("provider", "twitter").put("oauth_token", "tw-token").put("oauth_token_secret", "tw-secret")
                .put("name", "ann_tw")).getJSONObject("account");
        TestApp.prefs().edit().putString("d", "tw-token").putString("b", "tw-secret")
                .putString("tw_user_id", linked.getString("uid")).putString("tw_user_name", "ann_tw").commit();
        Config linkedConfig = openConfig();
        TestApp.await(() -> "ann_tw".equals(TestApp.text(linkedConfig, R.id.tw_user_name)));
        linkedConfig.findViewById(R.id.button_tw_logout).performClick();
        TestApp.await(() -> linkedConfig.findViewById(R.id.button_tw_login).getVisibility() == View.VISIBLE);
        assertNull(account("twitter"));
        // Unlinking removes the server account and the stored d value.
        assertNull(TestApp.prefs().getString("d", null));
    }

    @Test
    public void linkedServicesAreAddedEditedMadePublicAndRemoved() throws Exception {
        Session.setLoginAccessToken("fb-ann");
        Config config = openConfig();
        config.findViewById(R.id.social_profile_edit_add_service).performClick();
        // The add-service tap starts SocialServicesSettingsActivity; it is ready once service is
        // set and its loading view is hidden.
        SocialServicesSettingsActivity services = TestApp.startNext(config);
        TestApp.await(() -> services.service != null && services.loadingView.getVisibility() != View.VISIBLE);
        services.findViewById(R.id.social_services_settings_facebook_connect_block).performClick();
        TestApp.facebookLogin(services);
        // The Facebook block is expected visible once the link exists on the server.
        TestApp.await(() -> account("facebook") != null && services.loadingView.getVisibility() != View.VISIBLE);
        TextView instagram = (TextView) services.findViewById(R.id.social_services_settings_instagram_edittext);
        TextView website = (TextView) services.findViewById(R.id.social_services_settings_website_edittext);
        View facebookToggle = services.findViewById(R.id.social_services_settings_facebook_togglebutton);
        assertEquals(View.VISIBLE, services.findViewById(R.id.social_services_settings_facebook_block).getVisibility());

        type(instagram, "ann.gram");
        TestApp.enter(instagram);
        // Entering an Instagram name creates an instagram account whose name is that text.
        TestApp.await(() -> account("instagram") != null && services.loadingView.getVisibility() != View.VISIBLE);
        assertEquals("ann.gram", account("instagram").getString("name"));
        // A second entry changes the account's name to the new text.
        type(instagram, "ann.photos");
        TestApp.enter(instagram);
        TestApp.await(() -> "ann.photos".equals(account("instagram").optString("name"))
                && services.loadingView.getVisibility() != View.VISIBLE);

        // Each toggle tap flips is_public on the Facebook account on the server, first off and
        // then back on.
        facebookToggle.performClick();
        TestApp.await(() -> !account("facebook").optBoolean("is_public") && services.loadingView.getVisibility() != View.VISIBLE);
        facebookToggle.performClick();
        TestApp.await(() -> account("facebook").optBoolean("is_public") && services.loadingView.getVisibility() != View.VISIBLE);

        type(website, "ann.example.com");
        type(instagram, "");
        services.findViewById(R.id.action_bar_back_block).performClick();
        assertTrue(services.isFinishing());
        TestApp.await(() -> account("instagram") == null && "http://ann.example.com".equals(me().optString("website_url")));
    }

    @Test
    public void signsOut() {
        Config config = openConfig();
        config.findViewById(R.id.social_profile_edit_signout).performClick();
        // Sign-out happens only after the confirmation dialog is accepted.
        TestApp.confirm();
        TestApp.await(config::isFinishing);
        // The stored refresh token is gone once Config finishes.
        assertNull(TestApp.prefs().getString("social_service_refresh_token", null));
        // Config starts the timeline, which starts another screen, which in turn starts sign-in.
        Activity timeline = TestApp.startNext(config);
        assertEquals(SocialTimelineActivity.class, timeline.getClass());
        Activity top = TestApp.startNext(timeline);
        assertEquals(SocialSignInActivity.class, TestApp.startNext(top).getClass());
    }

    @Test
    public void unregistersWithThePassword() throws Exception {
        Config config = openConfig();
        config.findViewById(R.id.config_unregstration_block).performClick();
        // The unregistration dialog is launched from the intent Config started, so its result can
        // later be handed back to Config.
        Intent dialogIntent = Shadows.shadowOf(config).getNextStartedActivity();
        SocialUnregistrationDialogActivity dialog = TestApp.launch(dialogIntent);
        ((TextView) dialog.findViewById(R.id.social_unregistration_dialog_comment)).setText("bye");
        TextView password = (TextView) dialog.findViewById(R.id.social_unregistration_dialog_password_form);
        password.setText("wrong");
        dialog.findViewById(R.id.social_unregistration_dialog_ok).performClick();
        TestApp.await(() -> RuntimeEnvironment.getApplication().getString(R.string.social_api_oauth_error_400_invalid_password)
                .equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password shows the invalid-password toast, keeps the dialog open and leaves the
        // account in place.
        assertFalse(dialog.isFinishing());
        assertEquals("ann", me().optString("screen_name"));
        password.setText("secret1");
        dialog.findViewById(R.id.social_unregistration_dialog_ok).performClick();
        TestApp.await(dialog::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(dialog).getResultCode());
        // A second user searches for ann and finds nobody once she has unregistered.
        String bob = TestApp.createAccount("bob@example.com", "bob", "secret2");
        assertEquals(0, TestApp.call("GET", "/v2/users.json?query=ann", bob, null).getJSONArray("users").length());

        // Config is given the dialog's RESULT_OK directly, and then finishes and leads to sign-in
        // through the same chain as sign-out.
        Shadows.shadowOf(config).receiveResult(dialogIntent, Activity.RESULT_OK, null);
        assertTrue(config.isFinishing());
        Activity timeline = TestApp.startNext(config);
        Activity top = TestApp.startNext(timeline);
        assertEquals(SocialSignInActivity.class, TestApp.startNext(top).getClass());
    }

    @Test
    public void opensTheLicences() {
        Config config = openConfig();
        config.findViewById(R.id.config_license).performClick();
        Activity license = TestApp.startNext(config);
        assertEquals(License.class, license.getClass());
        android.view.ViewGroup content = (android.view.ViewGroup) license.findViewById(android.R.id.content);
        // The licence text is read from the first child of the first child of the content view and
        // must mention Twitter4J.
        TextView text = (TextView) ((android.view.ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertTrue(text.getText().toString().contains("Twitter4J"));
    }

    @Test
    public void theVersionOpensTheOneTimeDialog() {
        Config config = openConfig();
        // Tapping the version opens the one-time dialog, and its OK button closes it.
        config.findViewById(R.id.config_version).performClick();
        Activity dialog = TestApp.startNext(config);
        assertEquals(OneTimeDialogActivity.class, dialog.getClass());
        dialog.findViewById(R.id.onetimedialog_button_ok).performClick();
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void afterSignUpConnectsFacebookAndFollowsItsFriends() throws Exception {
        String bob = TestApp.createAccount("bob@example.com", "bob", "secret2");
        String bobId = TestApp.id(bob);
        // bob is linked to a Facebook token beforehand, so that connecting ann's Facebook can lead
        // her to follow him.
        TestApp.call("POST", "/v2/users/" + bobId + "/accounts.json", bob, new JSONObject()
                .put("provider", "facebook").put("access_token", "fb-bob"));
        Session.setLoginAccessToken("fb-ann");
        SocialConfigureActivity configure = TestApp.launch(new Intent(RuntimeEnvironment.getApplication(),
                SocialConfigureActivity.class));
        // Skip is shown before connecting; Done is awaited until the Facebook account exists on
        // the server.
        assertEquals(View.VISIBLE, configure.findViewById(R.id.action_bar_skip).getVisibility());
        configure.findViewById(R.id.social_configure_connect_facebook).performClick();
        TestApp.facebookLogin(configure);
        TestApp.await(() -> account("facebook") != null
                && configure.findViewById(R.id.action_bar_done).getVisibility() == View.VISIBLE);
        configure.findViewById(R.id.action_bar_done).performClick();
        assertEquals(SocialTimelineActivity.class, TestApp.startNext(configure).getClass());
        // The follows are checked after Done: exactly one, and its id is bob's.
        TestApp.await(() -> TestApp.call("GET", "/v2/users/" + annId + "/follows.json", ann, null)
                .optJSONArray("users").length() == 1);
        assertEquals(bobId, TestApp.call("GET", "/v2/users/" + annId + "/follows.json", ann, null)
                .getJSONArray("users").getJSONObject(0).getString("id"));
    }
}
