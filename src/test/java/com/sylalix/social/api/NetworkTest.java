/*
 * Robolectric tests that run the social API facades against a local SocialServer, reached through
 * TestApp. setUp resets the server and creates the accounts ann and bob. Each test signs in, makes
 * one facade call with a callback from cb(), then blocks on done() or failure() for that call. The
 * tests cover password sign-in and token refresh, error mapping to localized messages, retry after
 * a rejected token, sign-out after a failed refresh, checks made before an upload, and cached
 * responses when offline.
 */
package com.sylalix.social.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.sylalix.api.v2.model.Files.MimeType;
import com.sylalix.social.error.ApiErrorType;
import com.sylalix.social.error.ApiErrorWithProvider;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.error.NoConnectionException;
import com.sylalix.social.server.SocialServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import ymst.android.sylalix.R;
import ymst.android.sylalix.SocialTimelineActivity;
import ymst.android.sylalix.TestApp;

/**
 * The network layer's facades, driven with real callbacks against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class NetworkTest {
    private Application app;
    private String bob;
    private String annId;
    private String bobId;
    /**
     * The callback most recently made by cb(); done() and failure() wait on it, so each must
     * follow the call that was handed that callback.
     */
    private TestApp.Outcome<?> last;

    /** A callback for the next call; done() waits for its success, failure() for its failure. */
    private <T> TestApp.Outcome<T> cb() {
        TestApp.Outcome<T> o = new TestApp.Outcome<T>();
        last = o;
        return o;
    }

    private void done() {
        // Blocks until the callback reports success; by its use here, it fails the test otherwise.
        last.success();
    }

    private ApiException failure() {
        return last.failure();
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Clears the server so each test starts with only the two accounts below.
        TestApp.reset();
        String ann = TestApp.createAccount("ann@example.com", "ann", "secret1");
        bob = TestApp.createAccount("bob@example.com", "bob", "secret2");
        // ann's own token is used only to learn her id; the tests sign the app in as ann
        // separately. bob's token is kept for posting photos as bob.
        annId = TestApp.call("GET", "/v2/users/me", ann, null).getJSONObject("user").getString("id");
        bobId = TestApp.call("GET", "/v2/users/me", bob, null).getJSONObject("user").getString("id");
    }

    /** The app's access token, as the server knows it. */
    private String bearer() {
        String header = SocialAccountManager.getAuthorizationHeader();
        // Strips the "Bearer " prefix so the token can be passed to TestApp.call; returns null
        // when the app is signed out.
        return header == null ? null : header.substring("Bearer ".length());
    }

    private static List<String> descriptions(PhotoCollection photos) {
        List<String> list = new ArrayList<String>();
        for (Photo p : photos.getPhotos()) list.add(p.getDescription());
        return list;
    }

    @Test
    public void signInWithAPasswordAndTheTokenIsRefreshedAtHalfItsLife() throws Exception {
        // The short lifetime applies only to tokens issued during this login. finally restores
        // 3600 even if the login fails, so later tests get normal tokens.
        SocialServer.tokenLifetime = 2;
        try {
            // The email has surrounding spaces, yet the login must succeed.
            SocialAccountManager.loginWithPassword(app, " ann@example.com ", "secret1", cb());
            done();
        } finally {
            SocialServer.tokenLifetime = 3600;
        }
        String first = bearer();
        assertEquals(annId, TestApp.call("GET", "/v2/users/me", first, null).getJSONObject("user").getString("id"));
        // The refresh token in memory must match the one stored in the sylalix_pref preferences,
        // which is what survives a restart.
        assertEquals(SocialAccountManager.refreshToken, app.getSharedPreferences("sylalix_pref", 0).getString("social_service_refresh_token", null));
        // A password login records no external provider.
        assertEquals(SocialProvider.NONE, SocialAccountManager.getSavedProvider(app));
        // The timer refreshes after one second, half of the two-second lifetime.
        TestApp.await(() -> bearer() != null && !bearer().equals(first));
        assertEquals(annId, TestApp.call("GET", "/v2/users/me", bearer(), null).getJSONObject("user").getString("id"));
    }

    @Test
    public void anErrorAnswerReachesOnFailureWithItsKindAndStatus() throws Exception {
        TestApp.signIn("ann", "secret1");
        // An id the server doesn't know, giving a 404 error answer.
        new PhotoCollection().fetchPhotoInfo(app, "no-such-photo", cb());
        ApiException e = failure();
        // prepared is set here, where the request reached the server, and stays false in the
        // offline test below.
        assertTrue(last.prepared);
        assertEquals(ApiErrorType.HTTP_ERROR_RESPONSE, e.getErrorType());
        assertEquals(404, e.getStatusCode());
        assertEquals("document_not_found", e.getErrorName());
        // The message is the string resource for this endpoint, status and error name.
        assertEquals(app.getString(R.string.social_api_photos_show_error_404_document_not_found), e.getLocalizedMessage());
    }

    @Test
    public void aMissingOrRejectedAccessTokenIsRefreshedAndTheCallRetried() throws Exception {
        String photoId = TestApp.postPhoto(bob, "b1").getString("id");
        TestApp.signIn("ann", "secret1");
        // After a restart only the refresh token is known: it is used before the call.
        SocialAccountManager.accessToken = null;
        // The call succeeds although no access token was held, and bearer() is non-null
        // afterwards, so one was obtained through the refresh token.
        new PhotoCollection().fetchPhotoInfo(app, photoId, cb());
        done();
        assertNotNull(bearer());
        // A token the server rejects gets a 401, one refresh, and the same call again.
        SocialAccountManager.accessToken = "stale";
        PhotoCollection photos = new PhotoCollection();
        photos.fetchPhotoInfo(app, photoId, cb());
        done();
        assertEquals("b1", photos.getPhoto(photoId).getDescription());
        // The stale token was replaced, and the replacement is valid for ann.
        assertNotEquals("stale", SocialAccountManager.accessToken);
        assertEquals(annId, TestApp.call("GET", "/v2/users/me", bearer(), null).getJSONObject("user").getString("id"));
    }

    @Test
    public void aFailedRefreshSignsOutAndOpensTheTimelineSignedOut() throws Exception {
        TestApp.signIn("ann", "secret1");
        // Clears any earlier activity starts, so the next one read is the one caused by sign-out.
        Shadows.shadowOf(app).clearNextStartedActivities();
        // The server forgets every token, so the 401's refresh is refused too.
        SocialServer.reset();
        // Any id works; the call fails on its token before the photo is looked up.
        new PhotoCollection().fetchPhotoInfo(app, "1", cb());
        assertEquals(401, failure().getStatusCode());
        // Sign-out clears both the in-memory token and the stored refresh token.
        assertNull(SocialAccountManager.getAuthorizationHeader());
        assertNull(app.getSharedPreferences("sylalix_pref", 0).getString("social_service_refresh_token", null));
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(SocialTimelineActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("is_signed_out", next.getAction());
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an activity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, next.getFlags());
    }

    @Test
    public void errorAnswersGetTheMessagesOfTheirTypes() throws Exception {
        // A wrong password gives the OAuth invalid-password message.
        SocialAccountManager.loginWithPassword(app, "ann", "wrong", cb());
        assertEquals(app.getString(R.string.social_api_oauth_error_400_invalid_password), failure().getLocalizedMessage());

        // A provider login failure carries the provider, here Facebook, as an
        // ApiErrorWithProvider.
        SocialAccountManager.loginWithFacebook(app, "unknown-facebook-token", cb());
        ApiException e = failure();
        assertTrue(e instanceof ApiErrorWithProvider);
        assertEquals(SocialProvider2.FACEBOOK, ((ApiErrorWithProvider) e).getAccountProvider());
        assertEquals(app.getString(R.string.social_api_common_error_400_invalid_provider_token), e.getLocalizedMessage());

        TestApp.signIn("ann", "secret1");
        String photoId = TestApp.postPhoto(bob, "b1").getString("id");
        // A comment of only a space is refused as a validation error.
        new CommentList(photoId).postComment(app, cb(), " ");
        assertEquals(app.getString(R.string.social_api_common_error_400_validation_error), failure().getLocalizedMessage());

        // ann may not load bob's relationships, which gives a 403.
        new Relationships(bobId).loadRelationships(app, cb());
        e = failure();
        assertEquals(403, e.getStatusCode());
        assertEquals(app.getString(R.string.social_api_common_error_403_insufficient_permission), e.getLocalizedMessage());
    }

    private static File image(String format, int width, int height, boolean noise) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // A fixed seed makes the noisy images identical on every run; without noise the image
        // stays all black.
        Random random = new Random(1);
        for (int y = 0; noise && y < height; y++) {
            for (int x = 0; x < width; x++) image.setRGB(x, y, random.nextInt());
        }
        File file = File.createTempFile("upload", "." + format);
        // ImageIO writes in the given format; the temp file's suffix matches it.
        ImageIO.write(image, format, file);
        return file;
    }

    /** The message of an upload refused before it is sent. */
    private String uploadFailure(File file, UploadFileType type, MimeType mime) {
        new UploadBatch(file, type, mime).send(app, cb());
        ApiException e = failure();
        // EXCEPTION, not an HTTP error type, shows the upload was refused on the device before
        // anything was sent.
        assertEquals(ApiErrorType.EXCEPTION, e.getErrorType());
        return e.getLocalizedMessage();
    }

    @Test
    public void uploadsAreCheckedBeforeSendingAndLargeJpegsShrink() throws Exception {
        TestApp.signIn("ann", "secret1");
        assertEquals(app.getString(R.string.social_api_files_error_local_file_not_exists),
                uploadFailure(new File("/no/such.jpg"), UploadFileType.SYLALIX_PHOTO, MimeType.IMAGE_JPEG));
        // A PNG is refused as a SylaLix photo.
        assertEquals(app.getString(R.string.dialog_imgpick_unsupported_format),
                uploadFailure(image("png", 40, 30, false), UploadFileType.SYLALIX_PHOTO, MimeType.IMAGE_PNG));
        // An icon 1100 px wide is refused for its pixels. The 1000 px square of random noise,
        // which PNG can hardly compress, is refused for its file size instead.
        assertEquals(app.getString(R.string.social_api_files_error_400_content_too_many_pixels),
                uploadFailure(image("png", 1100, 20, false), UploadFileType.SYLALIX_PROFILE_ICON, MimeType.IMAGE_PNG));
        assertEquals(app.getString(R.string.social_api_files_error_400_content_too_large),
                uploadFailure(image("png", 1000, 1000, true), UploadFileType.SYLALIX_PROFILE_ICON, MimeType.IMAGE_PNG));

        // A JPEG over 1024 px is shrunk; the server checks the digest of what arrives.
        MeRequest.uploadAvatar(app, image("jpg", 2000, 1000, false), cb());
        done();
        // Fetches the stored original icon from the server to check what was actually sent;
        // try-with-resources closes the stream.
        try (InputStream in = new URL(SocialServer.start() + "/user_assets/" + annId + "/profile_icon_original").openStream()) {
            BufferedImage sent = ImageIO.read(in);
            assertEquals(1024, sent.getWidth());
            // The aspect ratio is kept: 2000×1000 scaled so the long side is 1024 gives 1024×512.
            assertEquals(512, sent.getHeight());
        }
    }

    @Test
    public void withNoNetworkNothingIsSentButACachedPageCanBeShown() throws Exception {
        TestApp.signIn("ann", "secret1");
        // This fetch runs while online, so its response is cached.
        TestApp.postPhoto(bob, "b1");
        new PhotoCollection().fetchUserPhotos(app, bobId, 0, 20, cb());
        done();
        // b2 is posted after caching, so a page holding only b1 proves it came from the cache, not
        // the server.
        TestApp.postPhoto(bob, "b2");
        // A null active network makes the device report no connection.
        Shadows.shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        new PhotoCollection().fetchUserPhotos(app, bobId, 0, 20, cb());
        ApiException e = failure();
        assertTrue(e instanceof NoConnectionException);
        // prepared stays false and no data is attached: nothing was sent and, by default, no cache
        // is offered.
        assertFalse(last.prepared);
        assertNull(e.getData());
        assertEquals(app.getString(R.string.sharer_error_noconnection), e.getLocalizedMessage());

        // Opting in to the cached response on a connection error makes the failure carry the
        // cached page as its data.
        TestApp.Outcome<PhotoCollection> cached = new TestApp.Outcome<PhotoCollection>() {
            @Override
            public boolean needToReturnHttpResponseCachedOnConnectionError() {
                return true;
            }
        };
        new PhotoCollection().fetchUserPhotos(app, bobId, 0, 20, cached);
        // The cached page has only b1, as fetched before b2 was posted.
        assertEquals(List.of("b1"), descriptions((PhotoCollection) cached.failure().getData()));
    }
}
