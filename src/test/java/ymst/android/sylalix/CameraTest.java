/*
 * Exercises the camera activity with a shadow camera that produces real JPEG bytes. setUp resets
 * TestApp, registers a back camera and an accelerometer, and fetches the thumbnail service. Each
 * test then signs in, launches TakePictureMain, and gives its SurfaceView a holder so the preview
 * can start. Shooting runs in a fixed order: the shutter is pressed, the test reports autofocus
 * success through the shadow, and the activity then saves the picture, finishes and starts the
 * editor. Timer tests also synchronise with the background countdown thread and Robolectric's
 * paused main-looper clock.
 */
package ymst.android.sylalix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import ymst.android.sylalix.service.ThumbnailManagerService;

/**
 * The camera screen on Robolectric's camera, set up as a device has it: held landscape as the
 * manifest locks the screen, a back camera (and a front one where the test switches), an
 * accelerometer, the preview surface, mounted external storage with free space, and a camera that
 * hands the app a real JPEG.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraTest.JpegCamera.class, qualifiers = "land")
public class CameraTest {
    /**
     * ShadowCamera hands the picture callback an empty array; this camera hands it what a device
     * would: a JPEG of the picture size the app set.
     */
    @Implements(Camera.class)
    public static class JpegCamera extends ShadowCamera {
        /**
         * Holds the last JPEG handed to the app, so a test can compare the file written to disk
         * against it. Every takePicture call overwrites it.
         */
        static byte[] jpeg;
        /**
         * Gives the shadow the Camera it shadows, whose parameters hold the picture size the app
         * configured.
         */
        @RealObject
        private Camera real;

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                Camera.PictureCallback jpegCallback) {
            // Taking the size from the real camera's parameters makes the JPEG match what the app
            // configured. For example, an 800x600 setting yields an 800x600 image, whose scaled
            // size a later test measures.
            Camera.Size size = real.getParameters().getPictureSize();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // A blank bitmap compressed at quality 90. Only its dimensions and the fact that it is
            // valid JPEG matter.
            Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
                    .compress(Bitmap.CompressFormat.JPEG, 90, out);
            jpeg = out.toByteArray();
            // Calls the shutter callback before the JPEG callback, as a device does. The raw
            // callback is never invoked.
            if (shutter != null) shutter.onShutter();
            if (jpegCallback != null) jpegCallback.onPictureTaken(jpeg, real);
        }
    }

    private Application app;
    private File storage;
    /**
     * The thumbnail service the saved photo is handed to. Tests poll isBusy to wait for its
     * scaling to finish.
     */
    private ThumbnailManagerService service;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        app = RuntimeEnvironment.getApplication();
        // The external storage root; the camera's files are written under it.
        storage = TestApp.storage();
        // Camera id 0 faces back. Tests that need a front camera add id 1 themselves before
        // opening the camera.
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        // hold() later sends events to whatever listeners the activity registered on this
        // accelerometer.
        Shadows.shadowOf(app.getSystemService(SensorManager.class))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        service = TestApp.thumbnailService();
    }

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static void signIn() {
        TestApp.createAccount("ann@example.com", "ann", "secret1");
        TestApp.signIn("ann", "secret1");
    }

    /** Signs in and opens the camera. */
    private TakePictureMain openCamera() {
        signIn();
        return showCamera();
    }

    /** Opens the camera as the social screens do. */
    private TakePictureMain showCamera() {
        // launch starts the activity, then withSurface supplies the preview surface.
        return withSurface(TestApp.launch(new Intent(app, TakePictureMain.class)));
    }

    /** Lets the device create the camera's preview surface. */
    private static TakePictureMain withSurface(TakePictureMain camera) {
        SurfaceView surfaceView = camera.findViewById(R.id.camera_surface);
        // The fake holder is the one the activity registered its callbacks on.
        ShadowSurfaceView.FakeSurfaceHolder fake = Shadows.shadowOf(surfaceView).getFakeSurfaceHolder();
        Surface surface = new Surface(new SurfaceTexture(false));
        // The proxy answers getSurface with a real Surface backed by a SurfaceTexture and forwards
        // every other call to the fake holder.
        SurfaceHolder holder = (SurfaceHolder) Proxy.newProxyInstance(SurfaceHolder.class.getClassLoader(),
                new Class<?>[] {SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("getSurface") ? surface : method.invoke(fake, args));
        // Calls each registered callback with surfaceCreated and then surfaceChanged, the order a
        // device reports them. The size is 1280x960, a 4:3 frame.
        for (SurfaceHolder.Callback callback : fake.getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 1280, 960);
        }
        // Runs whatever the callbacks posted to the main looper before the test goes on.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return camera;
    }

    private static Camera device(TakePictureMain camera) {
        // Reads the activity's private camera field by reflection. Switching cameras replaces it,
        // so callers fetch it fresh each time instead of caching it.
        return ReflectionHelpers.getField(camera, "camera");
    }

    private static JpegCamera shadow(TakePictureMain camera) {
        return (JpegCamera) Shadows.shadowOf(device(camera));
    }

    /** Presses the shutter and lets the lens focus; returns the intent the camera started when it finished. */
    private Intent shoot(TakePictureMain camera) {
        // The click only requests autofocus. The picture is taken after focus reports success, and
        // the activity then saves it and finishes.
        camera.findViewById(R.id.onscreenbutton_shot).performClick();
        focus(camera);
        TestApp.await(camera::isFinishing);
        return Shadows.shadowOf(camera).getNextStartedActivity();
    }

    /** Gravity as the accelerometer reads it with the device held so. */
    private static void hold(TakePictureMain camera, float x, float y) {
        SensorManager sensors = camera.getSystemService(SensorManager.class);
        // Only x and y carry gravity; z is 0. For example, x = -9.8 means gravity pulls toward
        // negative x.
        Shadows.shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder
                .newBuilder(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), new float[] {x, y, 0})
                .setTimestamp(1).build());
    }

    /** Waits until the timer's countdown runs in the background, so that it counts from the press. */
    private static void awaitCountdown() throws InterruptedException {
        // Scans every live thread's stack for TimerShotTask.doInBackground, which proves the
        // countdown is running on its worker thread. The 50 ms sleep then lets it settle into its
        // wait.
        TestApp.await(() -> Thread.getAllStackTraces().values().stream().flatMap(Arrays::stream)
                .anyMatch(frame -> frame.getClassName().equals(TimerShotTask.class.getName())
                        && frame.getMethodName().equals("doInBackground")));
        Thread.sleep(50);
    }

    /** Lets the clock run on, and the timer's background wait see it, before the main looper catches up. */
    private static void elapse(Duration time) throws InterruptedException {
        // idleFor advances the paused main-looper clock and runs the tasks due by then. The 200 ms
        // real sleep gives the background thread time to see the new time and post its result,
        // which the second idle then runs.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(time);
        Thread.sleep(200);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The lens reports that it has focused. */
    private static void focus(TakePictureMain camera) {
        // Fails if no autofocus was requested, then answers the pending callback with success on
        // the current camera.
        assertTrue(shadow(camera).hasRequestedAutoFocus());
        shadow(camera).invokeAutoFocusCallback(true, device(camera));
    }

    @Test
    public void signedInTheTimelinesCameraButtonOpensThePreview() {
        signIn();
        Activity timeline = TestApp.startNext(TestApp.launcher());
        timeline.findViewById(R.id.social_timeline_camera_button).performClick();
        TakePictureMain camera = withSurface(TestApp.startNext(timeline));
        assertFalse(camera.isFinishing());
        assertTrue(shadow(camera).isPreviewing());
        assertNotNull(shadow(camera).getPreviewDisplay().getSurface());
        // Id 0 is the back camera registered in setUp.
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        // With no front camera registered, the switch button is hidden. The flash button stays
        // visible for the back camera.
        assertEquals(View.GONE, camera.findViewById(R.id.dark_action_bar_capture_switch_camera).getVisibility());
        assertEquals(View.VISIBLE, camera.findViewById(R.id.dark_action_bar_capture_switch_flash_mode).getVisibility());
    }

    @Test
    public void signedOutTheCameraGoesBackToTheStart() {
        Intent still = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
        // Resolves the still-image action through the manifest and launches that handler
        // explicitly. Nobody is signed in, because setUp only resets.
        ActivityInfo handler = app.getPackageManager().resolveActivity(still, 0).activityInfo;
        TakePictureMain camera = TestApp.launch(still.setClassName(handler.packageName, handler.name));
        // Signed out, the camera finishes during launch. It starts the top screen with CLEAR_TOP,
        // which removes any activities above it.
        assertTrue(camera.isFinishing());
        Intent next = Shadows.shadowOf(camera).getNextStartedActivity();
        assertEquals(SylaLixTopActivity.class.getName(), next.getComponent().getClassName());
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void anotherAppsCaptureRequestGetsThePhotoInItsFileAndResultOk() {
        signIn();
        File wanted = new File(storage, "Other/capture.jpg");
        wanted.getParentFile().mkdirs();
        // EXTRA_OUTPUT names the file the caller wants the photo written to, as a file URI.
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, android.net.Uri.fromFile(wanted));
        ActivityInfo handler = app.getPackageManager().resolveActivity(capture, 0).activityInfo;
        TakePictureMain camera = withSurface(TestApp.launch(capture.setClassName(handler.packageName, handler.name)));
        // In capture mode the import button is hidden.
        assertEquals(View.GONE, camera.findViewById(R.id.onscreenbutton_import).getVisibility());
        Intent opened = shoot(camera);
        // The camera hands its caller on to the editor, whose result the caller gets.
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        // Launches the editor from the intent the camera started.
        PhotoEditorActivity editor = TestApp.launch(opened);
        // The editor counts as ready once its loading view is gone and the photo is drawn.
        TestApp.await(() -> editor.loadingView.getVisibility() == View.GONE
                && ((ImageView) editor.findViewById(R.id.photoeditor_image)).getDrawable() != null);
        assertTrue(editor.findViewById(R.id.dark_action_bar_next).performClick());
        TestApp.await(editor::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(editor).getResultCode());
        // The photo lands in the caller's file at 600x800. The app's own SylaLix folder stays
        // empty, and the editor starts no further screen.
        Bitmap photo = BitmapFactory.decodeFile(wanted.getPath());
        assertEquals(600, photo.getWidth());
        assertEquals(800, photo.getHeight());
        assertEquals(0, new File(storage, "SylaLix").listFiles().length);
        assertNull(Shadows.shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void aPhotoIsWrittenAndThumbnailedAndTheEditorOpensWithIt() throws Exception {
        Intent editor = shoot(openCamera());
        File original = new File(storage, ".SylaLixTmp/original.jpg");
        // The original is the JPEG the shadow camera produced, byte for byte.
        assertArrayEquals(JpegCamera.jpeg, Files.readAllBytes(original.toPath()));
        // The service scales in the background, so the test waits until it is idle before reading
        // the scaled file.
        TestApp.await(() -> !service.isBusy());
        File scaled = service.getSettings().getScaledFile();
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(scaled.getPath(), bounds);
        // the 800x600 picture keeps its aspect at 800 on the long side, then turns the quarter turn of the shot
        assertEquals(600, bounds.outWidth);
        assertEquals(800, bounds.outHeight);

        assertEquals(PhotoEditorActivity.class.getName(), editor.getComponent().getClassName());
        // The editor receives the original's path, not the scaled file's.
        assertEquals(original.getPath(), editor.getStringExtra("URI_FROM_TAKEPICMAIN"));
        assertTrue(editor.getBooleanExtra("from_camera", false));
        assertFalse(TestApp.launch(editor).isFinishing());
        TestApp.await(() -> !service.isBusy());
    }

    @Test
    public void theTimerShootsAfterFiveSeconds() throws Exception {
        TakePictureMain camera = openCamera();
        // One press of the timer switch gives a five-second countdown, as the timings below show.
        camera.findViewById(R.id.dark_action_bar_capture_switch_timer).performClick();
        camera.findViewById(R.id.onscreenbutton_shot).performClick();
        View guidance = camera.findViewById(R.id.finder_layout_timer_guidance);
        assertEquals(View.VISIBLE, guidance.getVisibility());
        // The countdown must already be running before the clock moves, or the advance would
        // happen before it starts counting.
        awaitCountdown();
        // At 4.9 s, 100 ms short of five, the guidance still shows and no focus has been
        // requested.
        elapse(Duration.ofMillis(4900));
        assertEquals(View.VISIBLE, guidance.getVisibility());
        assertFalse(shadow(camera).hasRequestedAutoFocus());
        // 200 ms more brings the total to 5.1 s, past the 5 s mark. The countdown ends, the
        // guidance hides and autofocus is requested.
        elapse(Duration.ofMillis(200));
        TestApp.await(() -> guidance.getVisibility() == View.GONE);
        focus(camera);
        TestApp.await(camera::isFinishing);
        assertEquals(PhotoEditorActivity.class.getName(),
                Shadows.shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backCancelsTheTenSecondTimerThenCloses() throws Exception {
        TakePictureMain camera = openCamera();
        View timer = camera.findViewById(R.id.dark_action_bar_capture_switch_timer);
        // Two presses give the ten-second countdown.
        timer.performClick();
        timer.performClick();
        camera.findViewById(R.id.onscreenbutton_shot).performClick();
        View guidance = camera.findViewById(R.id.finder_layout_timer_guidance);
        awaitCountdown();
        // 9 of the 10 seconds have run, so the timer has not fired yet.
        elapse(Duration.ofSeconds(9));
        assertEquals(View.VISIBLE, guidance.getVisibility());
        // A full back press, down then up, while the countdown runs cancels it. The guidance hides
        // and the activity stays open.
        camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestApp.await(() -> guidance.getVisibility() == View.GONE);
        // This takes the clock to 14 s, well past the 10 s mark, yet no focus is requested because
        // the countdown was cancelled.
        elapse(Duration.ofSeconds(5));
        assertFalse(shadow(camera).hasRequestedAutoFocus());
        assertFalse(camera.isFinishing());
        // A second back press, with no countdown running, closes the camera.
        camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        camera.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(camera.isFinishing());
    }

    @Test
    public void theFlashButtonCyclesAutoOnOff() {
        TakePictureMain camera = openCamera();
        // The back camera starts in auto. Each press moves on to on, then off, then back to auto,
        // keeps the preview running, and saves the mode under flash_mode_outcamera.
        assertEquals("auto", device(camera).getParameters().getFlashMode());
        View flash = camera.findViewById(R.id.dark_action_bar_capture_switch_flash_mode);
        for (String mode : new String[] {"on", "off", "auto"}) {
            flash.performClick();
            assertEquals(mode, device(camera).getParameters().getFlashMode());
            assertTrue(shadow(camera).isPreviewing());
            assertEquals(mode, camera.prefs.getString("flash_mode_outcamera", null));
        }
    }

    @Test
    public void tapToFocusFocusesAndShowsTheResultForAWhile() {
        TakePictureMain camera = openCamera();
        ImageView indicator = camera.findViewById(R.id.finder_taptofocus_indicator);
        // The indicator is visible before any tap.
        assertEquals(View.VISIBLE, indicator.getVisibility());
        camera.findViewById(R.id.finder_taptofocus_area).performClick();
        // While focusing, the indicator shows the plain focus_area drawable. After success it
        // shows focus_area_affirmative, and after a delay it is cleared.
        assertEquals(R.drawable.focus_area, Shadows.shadowOf(indicator.getDrawable()).getCreatedFromResId());
        focus(camera);
        assertEquals(R.drawable.focus_area_affirmative, Shadows.shadowOf(indicator.getDrawable()).getCreatedFromResId());
        TestApp.await(() -> indicator.getDrawable() == null);
        assertFalse(camera.isFinishing());
    }

    @Test
    public void theSwitchButtonTurnsToTheFrontCameraAndBack() {
        // Registering id 1 as a front camera before opening makes the switch button visible.
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        TakePictureMain camera = openCamera();
        View switcher = camera.findViewById(R.id.dark_action_bar_capture_switch_camera);
        assertEquals(View.VISIBLE, switcher.getVisibility());
        switcher.performClick();
        // Each switch reopens the camera by id, 1 for the front and 0 for the back, and the
        // preview runs on the new camera.
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());
        assertTrue(shadow(camera).isPreviewing());
        assertTrue(camera.isFrontCamera());
        switcher.performClick();
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());
        assertFalse(camera.isFrontCamera());
    }

    @Test
    public void theAspectButtonTogglesTheSquareGuideCentredInThePreview() {
        TakePictureMain camera = openCamera();
        View guide = camera.findViewById(R.id.preview_aspectguide);
        View aspect = camera.findViewById(R.id.dark_action_bar_capture_switch_aspect_ratio);
        assertEquals(View.INVISIBLE, guide.getVisibility());
        aspect.performClick();
        assertEquals(View.VISIBLE, guide.getVisibility());
        // The guide's sizes are read only after the window gains focus and the main looper has run
        // what that posted.
        camera.onWindowFocusChanged(true);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        View preview = camera.findViewById(R.id.previewframe);
        View square = camera.findViewById(R.id.preview_square);
        View left = camera.findViewById(R.id.preview_aspectguide_left);
        // Checks that the preview frame is 4:3, comparing width times 3 with height times 4 within
        // a tolerance of 4. For example, 1280x960 gives 3840 on both sides.
        assertEquals(preview.getWidth() * 3, preview.getHeight() * 4, 4);
        assertEquals(preview.getHeight(), square.getHeight());
        assertEquals(square.getHeight(), square.getWidth());
        assertTrue(left.getWidth() > 0);
        // Each side bar takes half the width the square leaves. For example, a 1280x960 preview
        // would give a 960 square and two 160-pixel bars.
        assertEquals((preview.getWidth() - square.getWidth()) / 2, left.getWidth());
        assertTrue(camera.prefs.getBoolean("is_square_aspect", false));
        aspect.performClick();
        assertEquals(View.INVISIBLE, guide.getVisibility());
    }

    @Test
    public void theImportButtonOpensTheImportScreen() {
        TakePictureMain camera = openCamera();
        camera.findViewById(R.id.onscreenbutton_import).performClick();
        Intent next = Shadows.shadowOf(camera).getNextStartedActivity();
        assertEquals(ImportPhotosActivity.class.getName(), next.getComponent().getClassName());
        // The import screen is opened in import mode and stays open once launched.
        assertTrue(next.getBooleanExtra("import_mode", false));
        assertFalse(TestApp.launch(next).isFinishing());
    }

    @Test
    public void theShotTurnsAsTheDeviceIsHeldAndTheFrontCameraTurnsUprightShotsHalfATurn() {
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        TakePictureMain camera = openCamera();
        // With the screen locked in landscape, gravity along negative x makes the back camera
        // report a shot orientation of 180.
        hold(camera, -9.8f, 0);
        assertEquals(180, shoot(camera).getIntExtra("ORIENTAION_FROM_TAKEPICMAIN", -1));
        // shoot finished the previous camera, so a fresh one is opened; the user is still signed
        // in.
        camera = showCamera();
        camera.findViewById(R.id.dark_action_bar_capture_switch_camera).performClick();
        // On the front camera, gravity along positive y gives 270.
        hold(camera, 0, 9.8f);
        assertEquals(270, shoot(camera).getIntExtra("ORIENTAION_FROM_TAKEPICMAIN", -1));
    }

    @Test
    public void lowStorageStopsTheShot() {
        TakePictureMain camera = openCamera();
        // Makes the storage path report 100000 blocks with only 100 free and 100 available. The
        // shot is then refused with the SD memory warning before any focus is requested.
        ShadowStatFs.registerStats(storage, 100000, 100, 100);
        camera.findViewById(R.id.onscreenbutton_shot).performClick();
        assertEquals(app.getString(R.string.dialog_memory_warning_message_sd),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertFalse(shadow(camera).hasRequestedAutoFocus());
        assertNull(Shadows.shadowOf(camera).getNextStartedActivity());
    }
}
