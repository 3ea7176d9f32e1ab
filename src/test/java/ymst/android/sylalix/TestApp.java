/*
 * Static helpers shared by the test classes, in three groups. reset() returns the server, the
 * app's sign-in and any threads a previous test left to a fresh start. call, createAccount, relate
 * and postPhoto reach the server over HTTP, as another device would. launch, startNext,
 * returnResult and facebookLogin move activities along as the system would. All waiting goes
 * through await, which alternates running the main looper with short sleeps so the app's worker
 * threads and callbacks posted to the main thread both make progress. Tests call reset() first,
 * then make accounts and device state (storage, media store, thumbnail service, network), then
 * open screens.
 */
package ymst.android.sylalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Session;
import com.sylalix.social.api.SocialAccountManager;
import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.server.SocialServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import ymst.android.sylalix.facebook.TwitterAuth;
import ymst.android.sylalix.service.GCMIntentService;

/**
 * What the tests share: the stand-in server, accounts on it, the app's signed-in state, waiting for
 * the app's background work, and reading and driving its screens as a user and the device do.
 */
public final class TestApp {
    private TestApp() {
    }

    /**
     * Starts the stand-in server (once per JVM), empties it and signs the app out; the Facebook
     * stand-in, whose session, login token and answers are static, starts afresh too.
     */
    public static void reset() {
        // The later steps need the server up, so start() comes before reset() empties it.
        SocialServer.start();
        SocialServer.reset();
        // Removes the app's stored sign-in, so the launcher leads to sign-in unless a test signs
        // in again.
        SocialAccountManager.logout(RuntimeEnvironment.getApplication());
        finishLeftRequests();
        releaseDownloadThreads();
        Session.setActiveSession(null);
        // A fresh random token per test, so a Facebook login the test did not set up matches no
        // server account.
        Session.setLoginAccessToken(UUID.randomUUID().toString());
        // Clears any Graph "me" answer an earlier test set.
        Request.setGraphObject("me", null);
    }

    /**
     * A download task waits on its worker thread until the main thread has run its onPrepare. A
     * device always runs it; Robolectric drops what a finished test left queued, so the shared
     * download pool's threads would wait for ever. As the host's part, they are woken here, and
     * what they then post back for the finished test is run (its failures and toasts dropped)
     * before this test begins.
     */
    private static void releaseDownloadThreads() {
        java.util.List<Thread> woken = new java.util.ArrayList<Thread>();
        for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            // Only threads parked inside ApiTask.run are woken; a pool thread idle in its queue
            // has no such frame and is left alone.
            if (inDownload(t.getValue()) && t.getKey().getState() == Thread.State.WAITING) {
                t.getKey().interrupt();
                woken.add(t.getKey());
            }
        }
        // A single 5-second deadline for all woken threads together, not one per thread. A thread
        // still inside ApiTask.run when it passes is simply left behind.
        long end = System.currentTimeMillis() + 5000;
        for (Thread t : woken) {
            // Polls the live stack until the thread has left ApiTask.run.
            while (inDownload(t.getStackTrace()) && System.currentTimeMillis() < end) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        }
        // Runs what the woken threads posted to the main thread. A stale callback that throws
        // stops that pass with work still queued, so idling is retried, up to 100 times, until one
        // pass runs through.
        for (int i = 0; i < 100; i++) {
            try {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                break;
            } catch (RuntimeException staleCallback) {
                // a callback of the finished test's screen
            }
        }
        // Drops the stale toasts, so getTextOfLatestToast() is null when the new test starts;
        // tests wait for it to become non-null.
        org.robolectric.shadows.ShadowToast.reset();
    }

    /**
     * A request the finished test left running may store its answer in the preferences after
     * Robolectric has reset them; that commit then waits for a disk write that never comes, and
     * every later request on the shared serial executor waits behind it. Such requests are let
     * finish here (an interrupt ends the waiting commit, as a device's commit returns false).
     */
    private static void finishLeftRequests() {
        // After 5 seconds the loop ends anyway, even if a serial-executor thread is still running.
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            boolean running = false;
            for (java.util.Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
                // Only threads currently running a task of AsyncTask's serial executor count.
                if (!in(t.getValue(), "android.os.AsyncTask$SerialExecutor$1")) continue;
                running = true;
                // Only a thread waiting inside a preferences commit is interrupted; any other
                // running task is just waited out.
                if (t.getKey().getState() == Thread.State.WAITING && in(t.getValue(), "android.app.SharedPreferencesImpl$EditorImpl")) {
                    t.getKey().interrupt();
                }
            }
            // Returns as soon as no serial-executor task is running.
            if (!running) return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Exact class-name match on any frame; nested classes must be named in their $ form, as the
     * callers do.
     */
    private static boolean in(StackTraceElement[] stack, String className) {
        for (StackTraceElement frame : stack) {
            if (frame.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    private static boolean inDownload(StackTraceElement[] stack) {
        for (StackTraceElement frame : stack) {
            // Both the class and the run method must match; frames of other ApiTask methods don't
            // count.
            if (frame.getClassName().equals("com.sylalix.social.api.request.ApiTask") && frame.getMethodName().equals("run")) {
                return true;
            }
        }
        return false;
    }

    /** Sends one JSON call to the stand-in server, as another device would; returns the answer's body. */
    public static JSONObject call(String method, String path, String bearer, JSONObject body) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(SocialServer.start() + path).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Content-Type", "application/json");
            // A null bearer makes an anonymous call, as account creation and the password grant
            // do.
            if (bearer != null) c.setRequestProperty("Authorization", "Bearer " + bearer);
            // A null body sends no request body, which is how GET calls are made.
            if (body != null) {
                c.setDoOutput(true);
                try (OutputStream out = c.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            // getResponseCode sends the request and waits for the status.
            int status = c.getResponseCode();
            // Below 400 the normal stream is read, else the error stream. The error stream can be
            // null when the server sent no body, and then the text is empty.
            try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream()) {
                String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
                // The AssertionError thrown here is an Error, not an Exception, so the catch below
                // lets it through unwrapped. A 401 on GET /v2/users/me.json, for example, fails
                // with "GET /v2/users/me.json answered 401" followed by the body.
                assertTrue(method + " " + path + " answered " + status + " " + text, status < 400);
                // An empty body becomes an empty object, so calls whose answer is ignored still
                // return normally.
                return text.isEmpty() ? new JSONObject() : new JSONObject(text);
            }
        } catch (Exception e) {
            // Any I/O or JSON failure fails the test, so callers need no checked exceptions.
            throw new AssertionError(e);
        }
    }

    /** Creates an account on the server; returns its access token (for calls made as that user). */
    public static String createAccount(String email, String screenName, String password) {
        try {
            // Creates the user; the answer is not used.
            call("POST", "/v2/users.json", null, new JSONObject()
                    .put("email", email).put("screen_name", screenName).put("password", password));
            // Logs in with the email, not the screen name, through the password grant. Only the
            // access token is returned.
            return call("POST", "/v2/oauth/token.json", null, new JSONObject().put("grant_type", "password")
                    .put("client_id", "YOUR_CLIENT_ID").put("client_secret", "YOUR_CLIENT_SECRET")
                    .put("username", email).put("password", password)).getString("access_token");
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The id of the bearer token's user. */
    public static String id(String bearer) {
        try {
            // /me resolves whichever user owns the bearer token.
            return call("GET", "/v2/users/me.json", bearer, null).getJSONObject("user").getString("id");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Follows or unfollows (action) the user, as the user of the bearer token on another device. */
    public static void relate(String bearer, String userId, String action) {
        try {
            // Sends one relationship entry; action is passed to the server as given.
            call("POST", "/v2/users/me/relationships.json", bearer, new JSONObject().put("relationships",
                    new JSONArray().put(new JSONObject().put("user_id", userId).put("action", action))));
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Records what a request told its callback; success() and failure() wait for the outcome. */
    public static class Outcome<T> extends ResponseCallback<T> {
        /**
         * Set by the request's callbacks and polled by the test thread through await. done marks
         * that a success, failure or cancel arrived.
         */
        public boolean prepared;
        public boolean done;
        public T result;
        public ApiException error;

        public void onPrepare() {
            prepared = true;
        }

        public void onSuccess(T r) {
            result = r;
            done = true;
        }

        public void onFailure(ApiException e) {
            error = e;
            done = true;
        }

        /**
         * A cancel sets done with neither result nor error, so success() then returns null and
         * failure() fails.
         */
        public void onCancelled() {
            done = true;
        }

        public T success() {
            // await runs the main looper, so callbacks delivered there can arrive; the test fails
            // after thirty seconds without an outcome.
            await(() -> done);
            // The request's error is kept as the cause, so its trace shows in the failure.
            if (error != null) throw new AssertionError("failed: " + error, error);
            return result;
        }

        public ApiException failure() {
            await(() -> done);
            // Fails on a success and also on a cancel.
            if (error == null) fail("no failure");
            return error;
        }
    }

    /** Signs the app in with a password through its own SocialAccountManager, as the sign-in dialog does. */
    public static void signIn(String user, String password) {
        Outcome<Void> outcome = new Outcome<Void>();
        // Blocks until the manager's callback; a refused password fails the test here, with the
        // server's error as the cause.
        SocialAccountManager.loginWithPassword(RuntimeEnvironment.getApplication(), user, password, outcome);
        outcome.success();
    }

    /** Signs in, then loads me as the sign-in dialog does next (see {@link #loadMe}). */
    public static void signInAndLoadMe(String user, String password) {
        signIn(user, password);
        loadMe();
    }

    /** The app's own preferences. */
    public static SharedPreferences prefs() {
        // The same file from which the tests read the refresh token and the stored user id.
        return RuntimeEnvironment.getApplication().getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE);
    }

    /**
     * Runs the main looper until the condition holds, while the app's background work (AsyncTasks,
     * thread pools, the server) goes on; fails after thirty seconds.
     */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // The looper is idled before the check, so work already queued runs first; await(() ->
            // true) therefore amounts to one idle pass.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The deadline is checked after the condition, so a condition that turns true on the
            // last pass still passes.
            if (System.currentTimeMillis() > end) fail("timed out waiting");
            try {
                // The sleep gives worker threads and the server time between passes.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Waits as {@link #await} does, moving the main looper's clock on (layout passes, animations)
     * meanwhile.
     */
    public static void settle(BooleanSupplier condition) {
        await(() -> {
            // Each pass moves the looper's clock 50 ms and runs the delayed posts that idle()
            // alone leaves waiting; a 300 ms delay is reached after about six passes.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return condition.getAsBoolean();
        });
    }

    /** Launches the app as the device's launcher does; returns the launcher activity. */
    public static Activity launcher() {
        // Uses the launcher intent the manifest declares for the package, so this goes wherever
        // the app's launcher entry points.
        return launch(RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
    }

    /** Starts the activity that {@code from} started last, with its intent (see {@link #launch}). */
    public static <T extends Activity> T startNext(Activity from) {
        // Takes the intent off the shadow's queue, so each start is handed out once and a second
        // call gives the one after it.
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        // fail throws, so launch never receives null.
        if (next == null) fail(from.getClass().getSimpleName() + " started nothing");
        return launch(next);
    }

    /**
     * Creates the activity the intent names and, as a device does, takes it on through start and
     * resume unless it finished in onCreate.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T launch(Intent intent) {
        try {
            // The intent must name its component. An intent without one has no component here, and
            // the call fails with a NullPointerException.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).create();
            // An activity that finishes in onCreate, like the launcher activity, is returned only
            // created. Any other activity goes on through start, postCreate, resume and visible,
            // so its views are attached and respond to clicks.
            if (!controller.get().isFinishing()) controller.start().postCreate(null).resume().visible();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Uploads a black JPEG of the given size to the files host as the upload kind (for example
     * "sylalix_photo"), as the app's upload does; returns the file's register key.
     */
    public static String upload(String kind, int width, int height) {
        try {
            // A new image's pixels are all zero, which makes the JPEG black.
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(width, height, java.awt.image.BufferedImage.TYPE_INT_RGB);
            java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
            javax.imageio.ImageIO.write(image, "jpg", jpeg);
            byte[] bytes = jpeg.toByteArray();
            HttpURLConnection c = (HttpURLConnection) new URL(SocialServer.start() + "/upload/" + kind + ".json").openConnection();
            c.setRequestMethod("POST");
            c.setRequestProperty("Content-Type", "image/jpeg");
            // The SHA-1 of the bytes as exactly 40 hex digits. BigInteger(1, …) reads the digest
            // as unsigned, and %040x restores leading zeros, so a digest beginning with byte 0x0a
            // gives "0a…", not "a…".
            c.setRequestProperty("X-Cellar-Digest", "SHA=" + String.format("%040x",
                    new java.math.BigInteger(1, java.security.MessageDigest.getInstance("SHA-1").digest(bytes))));
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(bytes);
            }
            try (InputStream in = c.getInputStream()) {
                // The register key sits in the answer's "file" object.
                return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("file").getString("file_register_key");
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Posts a small JPEG as the user of the bearer token, as the app's upload does (file upload,
     * then the photo); returns the photo object the server answered.
     */
    public static JSONObject postPhoto(String bearer, String description, String... tags) {
        try {
            // Two steps, as the app makes them: upload a 40×30 JPEG, then create the photo with
            // its register key. With no tags given, tag_names is an empty array.
            return call("POST", "/v2/photos.json", bearer, new JSONObject().put("file_register_key", upload("sylalix_photo", 40, 30))
                    .put("description", description).put("tag_names", new JSONArray(tags))).getJSONObject("photo");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Loads me through the app's MeRequest, as its sign-in screens do after the token: my id and
     * screen name are then stored, which the screens that need a signed-in user read.
     */
    public static void loadMe() {
        Outcome<com.sylalix.social.api.MeRequest> outcome = new Outcome<com.sylalix.social.api.MeRequest>();
        new com.sylalix.social.api.MeRequest().loadMe(RuntimeEnvironment.getApplication(), outcome);
        // Blocks until MeRequest's callback; a failure fails the test.
        outcome.success();
    }

    /**
     * Static, so the folder outlives each test for the whole JVM.
     */
    private static java.io.File storage;

    /**
     * Mounts the device's external storage with free space and returns it: one folder for the
     * whole run, as a device has (the app keeps paths under it in static fields).
     */
    public static java.io.File storage() {
        try {
            // The folder is created on the first call only.
            if (storage == null) storage = java.nio.file.Files.createTempDirectory("sdcard").toFile();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // Unlike the folder, the mount settings are applied on every call, so each test that calls
        // storage() sees external storage mounted.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // 100000 blocks with 50000 free and 50000 available, for external storage and for the data
        // directory, so free-space checks find room.
        org.robolectric.shadows.ShadowStatFs.registerStats(storage, 100000, 50000, 50000);
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 100000, 50000, 50000);
        return storage;
    }

    /** Has every bind of the app's ThumbnailManagerService reach one running instance, as on a device; returns it. */
    public static ymst.android.sylalix.service.ThumbnailManagerService thumbnailService() {
        ymst.android.sylalix.service.ThumbnailManagerService service =
                Robolectric.buildService(ymst.android.sylalix.service.ThumbnailManagerService.class).create().get();
        // One instance is built and its binder from onBind(null) is registered for the component,
        // so every bindService to that service gets this same binder.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new android.content.ComponentName(RuntimeEnvironment.getApplication(),
                        ymst.android.sylalix.service.ThumbnailManagerService.class), service.onBind(null));
        return service;
    }

    /** Writes a JPEG of the given size, its left half one colour and its right half another, as a device's photo. */
    public static java.io.File jpeg(java.io.File file, int width, int height, int left, int right) {
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        // The whole bitmap takes the left colour first.
        bitmap.eraseColor(left);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        // Only the right half is repainted. At width 40 that is columns 20 to 39; at width 41 it
        // is columns 20 to 40, so the right half is one column wider.
        canvas.clipRect(width / 2, 0, width, height);
        canvas.drawColor(right);
        // Parent folders are made, so nested paths under storage() work.
        file.getParentFile().mkdirs();
        try (OutputStream out = new java.io.FileOutputStream(file)) {
            // Quality 95, so the decoded colours come back close to the given ones, not exact.
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 95, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /**
     * The device's media store as the app's Android versions keep it: one images table whose rows
     * name their file in _data, as the app inserts them (Robolectric's own refuses _data, as
     * scoped storage does).
     */
    public static class MediaStoreProvider extends android.content.ContentProvider {
        private android.database.sqlite.SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // An in-memory database, so the rows exist only as long as this provider instance.
            db = android.database.sqlite.SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                    + " _display_name TEXT, datetaken INTEGER, mime_type TEXT, bucket_id TEXT, bucket_display_name TEXT, description TEXT)");
            return true;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            // The new row's id is appended to the given URI. With AUTOINCREMENT the third insert
            // on a fresh provider returns the URI ending in /3.
            return android.content.ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Any URI other than the table URI is read as a single row. Its last segment becomes
            // the id and replaces the caller's selection: EXTERNAL_CONTENT_URI with /3 appended
            // queries _id = "3".
            if (!uri.equals(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
                selection = "_id = ?";
                args = new String[] {uri.getLastPathSegment()};
            }
            return db.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public String getType(android.net.Uri uri) {
            // Every URI is typed as a JPEG, whatever it names.
            return "image/jpeg";
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            // Updates change nothing and report 0 rows.
            return 0;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            // Deletes remove nothing and report 0 rows.
            return 0;
        }
    }

    /** Installs {@link MediaStoreProvider} as the device's media store; returns it. */
    public static MediaStoreProvider mediaStore() {
        // Registered under MediaStore.AUTHORITY, so the app's resolver calls on media URIs reach
        // this provider.
        return Robolectric.setupContentProvider(MediaStoreProvider.class, android.provider.MediaStore.AUTHORITY);
    }

    /** The device's network: connected over Wi-Fi, or none. */
    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Online means a connected, available Wi-Fi network; offline leaves no active network at
        // all.
        Shadows.shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true) : null);
    }

    /**
     * Runs the app's GCM intent service for each intent the app started it with, as a device
     * does, each until it stops itself.
     */
    public static void runStartedServices() {
        // One pass first, so service starts still queued on the main thread are recorded before
        // the loop reads them.
        await(() -> true);
        // Each intent is taken off the queue, so the loop ends once every started service has been
        // run.
        for (Intent started; (started = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            // Only the GCM service is expected; a start of any other service fails the test.
            assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
            // Delivered with flags 0 and start id 1.
            GCMIntentService service = Robolectric.buildService(GCMIntentService.class, started).create().startCommand(0, 1).get();
            // Waits until the service calls stopSelf, as the intent service does when its work is
            // done.
            await(() -> Shadows.shadowOf(service).isStoppedBySelf());
            // Another pass runs what the service posted; starts it made meanwhile are picked up by
            // the next iteration.
            await(() -> true);
        }
    }

    /**
     * Leaves the Twitter token and secret where TwitterAuth keeps them after the "fxcameratw://"
     * callback, which needs Twitter's server to get them.
     */
    public static void twitterAuthorized(String token, String secret) {
        // TwitterAuth's client is static: a sign-out drops the one an earlier test left.
        new TwitterAuth(RuntimeEnvironment.getApplication()).logout();
        // commit() writes both values before returning, so TwitterAuth finds the pair as soon as
        // the screen reads it.
        prefs().edit().putString("d", token).putString("b", secret).commit();
    }

    /** Hands the result of {@code from} back to {@code to}, which started it, as the system does when it finishes. */
    public static void returnResult(Activity to, Activity from) {
        // from's own intent is matched against to's start-for-result calls to find the request
        // code. from must therefore have been launched with exactly that intent, as openDialog and
        // facebookLogin do.
        Shadows.shadowOf(to).receiveResult(from.getIntent(),
                Shadows.shadowOf(from).getResultCode(), Shadows.shadowOf(from).getResultIntent());
    }

    /**
     * Runs the Facebook login screen that {@code from} started last, as the device does, and hands
     * its result back to {@code from}, which passes it to the session.
     */
    public static void facebookLogin(Activity from) {
        // Takes the start off the results queue.
        ShadowActivity.IntentForResult started = Shadows.shadowOf(from).getNextStartedActivityForResult();
        Intent login = started == null ? null : started.intent;
        // The same start also heads the list of all starts.
        Shadows.shadowOf(from).getNextStartedActivity();
        // The test fails unless the last start for a result was Facebook's LoginActivity.
        if (login == null || !login.getComponent().getClassName().equals(com.facebook.LoginActivity.class.getName())) {
            fail(from.getClass().getSimpleName() + " started no Facebook login");
        }
        // The login screen runs through its lifecycle; its result goes back to from, which passes
        // it to the Facebook session.
        returnResult(from, launch(login));
    }

    /** Taps the positive button of the alert dialog shown last. */
    public static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Presses Enter in the field. */
    public static void enter(TextView field) {
        // Only the key-down event is sent, without a key-up.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    /** The user pulls the view down from its top by half its height. */
    public static void pull(View view) {
        // All three events share one timestamp, so the gesture takes no time.
        long t = SystemClock.uptimeMillis();
        for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
            // The touch goes down at y 10, and the move and lift both land half the view's height
            // lower. For a 600-pixel-high view that is y 310, always at x 50.
            float y = action == MotionEvent.ACTION_DOWN ? 10 : 10 + view.getHeight() / 2;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 50, y, 0));
        }
    }

    /** The views with this id under root, root included. */
    public static List<View> find(View root, int id) {
        List<View> found = new ArrayList<View>();
        // Pre-order: root first, then each child's subtree in child order.
        if (root.getId() == id) found.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) found.addAll(find(((ViewGroup) root).getChildAt(i), id));
        }
        return found;
    }

    /** The texts of the shown views with this id under root. */
    public static List<String> texts(View root, int id) {
        List<String> texts = new ArrayList<String>();
        for (View v : find(root, id)) {
            // Only views shown on screen count, and each match is cast, so every view with this id
            // must be a TextView.
            if (v.isShown()) texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    /** The texts of the shown views with this id in the activity's window. */
    public static List<String> texts(Activity activity, int id) {
        // Searches the whole window, action bar included.
        return texts(activity.getWindow().getDecorView(), id);
    }

    public static String text(Activity activity, int id) {
        // Takes the first view findViewById finds; it must be a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The rows a list shows, built by the list's own adapter (headers and footers included). */
    public static List<View> rows(ListView list) {
        List<View> rows = new ArrayList<View>();
        ListAdapter adapter = list.getAdapter();
        // A null convertView makes the adapter build fresh views, not the ones on screen. When the
        // ListView has wrapped its adapter for headers or footers, the count includes them.
        for (int i = 0; i < adapter.getCount(); i++) rows.add(adapter.getView(i, null, list));
        return rows;
    }

    /** Scrolls the list to its last row, as a fling to the end does, and lays it out. */
    public static void scrollToEnd(ListView list) {
        // The last position is count minus one.
        list.setSelection(list.getCount() - 1);
        // Waits until the layout pass the selection asked for has run.
        await(() -> !list.isLayoutRequested());
    }

    /** Scrolls my page back up to its header, as a user does once the featured users fill it, and finds the view there. */
    public static View onMyPage(SocialAccountActivity myPage, int id) {
        // Position 0 brings back the grid's header area.
        myPage.gridView.getRefreshableView().setSelection(0);
        // The header's views exist only once they are laid out again, so the test waits for one
        // with this id.
        await(() -> !find(myPage.getWindow().getDecorView(), id).isEmpty());
        return find(myPage.getWindow().getDecorView(), id).get(0);
    }

    /** The timeline's row at a position, as its adapter binds it. */
    public static View timelineRow(SocialTimelineActivity timeline, int position) {
        // Binds a fresh row, with no recycled view, under the list the pull-to-refresh view wraps.
        return timeline.timelineAdapter.getView(position, null, timeline.timelineListView.getRefreshableView());
    }

    /** Each timeline row's caption, top to bottom. */
    public static List<String> captions(SocialTimelineActivity timeline) {
        List<String> captions = new ArrayList<String>();
        for (int i = 0; i < timeline.timelineAdapter.getCount(); i++) {
            // Each row must hold a caption TextView; the list keeps the adapter's order.
            captions.add(((TextView) timelineRow(timeline, i).findViewById(R.id.social_shared_photo_item_caption_text)).getText().toString());
        }
        return captions;
    }
}
