/*
 * Drives the photo editor activity under Robolectric on a 400x300 JPEG with a dark left half and a
 * light right half, checking the preview bitmap after each control changes it. Each action
 * captures the current preview, acts, then waits for a different Bitmap object and samples pixels
 * in the two halves. Child screens started for a result are launched by hand through open and
 * answered through finish, so every round trip calls open, acts in the child, then finish, then
 * awaits the new preview. setUp empties the gallery folder and signs an account in before each
 * test, because the camera flow needs a signed-in user.
 */
package ymst.android.sylalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

import ymst.android.sylalix.model.Effect;
import ymst.android.sylalix.view.ImageCropView;

/**
 * The editor on photos the test makes, as the camera leaves them: base filters and their toggles,
 * additional effects, the cropper, and saving, with the effects running on the darkroom stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorTest {
    /**
     * Grey levels of the two halves of the test photo; checks below allow a few units of drift
     * from these values.
     */
    private static final int DARK = Color.rgb(90, 90, 90);
    private static final int LIGHT = Color.rgb(150, 150, 150);

    private Application app;
    /**
     * Root under which the temporary shot and the SylaLix gallery folder live, read from TestApp
     * after reset.
     */
    private File storage;

    @Before
    public void setUp() {
        TestApp.reset();
        app = RuntimeEnvironment.getApplication();
        storage = TestApp.storage();
        // Empties the gallery folder so the save test can require exactly one file; listFiles
        // returns null when the folder does not exist, and the loop condition stops at once in
        // that case.
        File[] saved = new File(storage, "SylaLix").listFiles();
        for (int i = 0; saved != null && i < saved.length; i++) saved[i].delete();
        TestApp.thumbnailService();
        TestApp.mediaStore();
        // The camera that opens the editor needs a signed-in user.
        TestApp.createAccount("ann@example.com", "ann", "secret1");
        TestApp.signIn("ann", "secret1");
    }

    /** Opens the editor on a fresh 400x300 photo, dark left and light right, as the camera does once it has saved the shot. */
    private PhotoEditorActivity openEditor(Intent intent) {
        // The boundary between DARK and LIGHT is at x = 200 of 400, so left() and right() sample
        // 100 px either side of it on a full-size preview.
        File original = TestApp.jpeg(new File(storage, ".SylaLixTmp/original.jpg"), 400, 300, DARK, LIGHT);
        intent.setClass(app, PhotoEditorActivity.class);
        intent.putExtra("from_camera", true);
        intent.putExtra("URI_FROM_TAKEPICMAIN", original.getPath());
        intent.putExtra("ORIENTAION_FROM_TAKEPICMAIN", 0);
        PhotoEditorActivity editor = TestApp.launch(intent);
        // A null previous preview makes the wait end at the first non-null preview once the
        // loading view is gone.
        awaitPreview(editor, null);
        return editor;
    }

    private static Bitmap preview(PhotoEditorActivity editor) {
        // The cast expects the editor to show a BitmapDrawable; before any drawable is set the
        // method returns null.
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) editor.findViewById(R.id.photoeditor_image)).getDrawable();
        return shown == null ? null : shown.getBitmap();
    }

    /** Waits until the editor shows a preview other than the given one, and the device has drawn it; returns it. */
    private static Bitmap awaitPreview(PhotoEditorActivity editor, Bitmap before) {
        // Identity comparison, not pixel equality: any new Bitmap object ends the wait, even one
        // with the same pixels as before.
        TestApp.await(() -> editor.loadingView.getVisibility() == View.GONE && preview(editor) != null
                && preview(editor) != before);
        // Draws once after the preview changes, matching a device where a new preview is always
        // followed by a frame.
        drawScreen(editor);
        return preview(editor);
    }

    /** Draws the activity's window once, as the device does for each frame. */
    private static void drawScreen(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Draws into a throwaway bitmap the size of the decor view; createBitmap throws if the
        // window has zero width or height.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    private static Bitmap click(PhotoEditorActivity editor, View button) {
        Bitmap before = preview(editor);
        // performClick returns false when the view has no click listener, which fails the test
        // here instead of timing out in the wait.
        assertTrue(button.performClick());
        return awaitPreview(editor, before);
    }

    /** The clickable area of one filter in the strip. */
    private static View filter(PhotoEditorActivity editor, Effect.Filter filter) {
        ViewGroup strip = editor.findViewById(R.id.photoeditor_small_thumbs_container);
        // Filters sit in the strip in enum order, one container per filter whose first child takes
        // the click, so reordering either the enum or the strip breaks this lookup.
        return ((ViewGroup) strip.getChildAt(filter.ordinal())).getChildAt(0);
    }

    /** A point in the dark left half. */
    private static int left(Bitmap b) {
        // On a 400x300 preview this is (100, 150).
        return b.getPixel(b.getWidth() / 4, b.getHeight() / 2);
    }

    /** A point in the light right half. */
    private static int right(Bitmap b) {
        // On a 400x300 preview this is (300, 150).
        return b.getPixel(b.getWidth() * 3 / 4, b.getHeight() / 2);
    }

    /** Starts what the activity started for a result, as the device does. */
    private static Activity open(Activity from) {
        // Robolectric records a start for result in two queues; popping the plain one as well
        // keeps a later getNextStartedActivity from returning this same intent.
        ShadowActivity.IntentForResult started = Shadows.shadowOf(from).getNextStartedActivityForResult();
        // The same start also heads the list of all starts.
        Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started nothing for a result", started);
        // The child is launched as its own activity, so its result reaches the starter only
        // through finish.
        return TestApp.launch(started.intent);
    }

    /** Hands the finished activity's result back to the one that started it. */
    private static void finish(Activity to, Activity opened) {
        // The child must have finished itself; a control that never closes the screen fails here,
        // before any result is handed back.
        assertTrue(opened.isFinishing());
        TestApp.returnResult(to, opened);
    }

    @Test
    public void aBaseFilterChangesThePreviewAndTheFrameAutoAdjustAndBlurToggle() {
        PhotoEditorActivity editor = openEditor(new Intent());
        // One child per filter, 17 in all.
        assertEquals(17, ((ViewGroup) editor.findViewById(R.id.photoeditor_small_thumbs_container)).getChildCount());
        Bitmap plain = preview(editor);
        // Unfiltered, the dark half reads about 90 in red and blue, within 4.
        assertTrue(Math.abs(Color.red(left(plain)) - 90) < 4 && Math.abs(Color.blue(left(plain)) - 90) < 4);

        Bitmap warm = click(editor, filter(editor, Effect.Filter.INTEGRATED_WARM));
        // Warm means red raised above 98 and blue lowered below 82, at least 8 units either way
        // from the plain 90.
        assertTrue(Color.red(left(warm)) > 98 && Color.blue(left(warm)) < 82);
        // The default of -1 makes the check fail if the ordinal was never written.
        assertEquals(Effect.Filter.INTEGRATED_WARM.ordinal(),
                TestApp.prefs().getInt("last_filter", -1));
        View frame = editor.findViewById(R.id.photoeditor_frame);
        assertEquals(View.VISIBLE, frame.getVisibility());

        Bitmap framed = click(editor, frame);
        // Pixel (1, 1) lies in the near-white frame, with blue above 245, while the inside keeps
        // the warm blue below 82.
        assertTrue(Color.blue(framed.getPixel(1, 1)) > 245 && Color.blue(left(framed)) < 82);

        Bitmap adjusted = click(editor, editor.findViewById(R.id.photoeditor_auto_adjust));
        // Auto adjust is measured against the framed step, not the plain photo: red in the dark
        // half must rise by over 20 and blue in the light half by over 40.
        assertTrue(Color.red(left(adjusted)) > Color.red(left(framed)) + 20);
        assertTrue(Color.blue(right(adjusted)) > Color.blue(right(framed)) + 40);

        // The blur leaves the focus area across the middle sharp and softens the edge between the halves elsewhere.
        Bitmap blurred = click(editor, editor.findViewById(R.id.photoeditor_tilt_shift));
        // 4 px into the light half, right beside the boundary, where blurring pulls values toward
        // the dark side.
        int edge = blurred.getWidth() / 2 + 4;
        // Row 60 is outside the sharp band and must darken by over 30; row 300 is expected inside
        // it and may move by less than 6.
        assertTrue(Color.red(blurred.getPixel(edge, 60)) < Color.red(adjusted.getPixel(edge, 60)) - 30);
        assertTrue(Math.abs(Color.red(blurred.getPixel(edge, 300)) - Color.red(adjusted.getPixel(edge, 300))) < 6);
    }

    @Test
    public void anAdditionalEffectIsChosenAndShown() {
        PhotoEditorActivity editor = openEditor(new Intent());
        assertTrue(editor.findViewById(R.id.photoeditor_additional_effect).performClick());
        Activity list = open(editor);
        assertEquals(AdditionalEffectsActivity.class, list.getClass());
        assertTrue(list.findViewById(R.id.additional_effects_item_symmetric_left).performClick());
        // Captured before the result is returned, because returning it may already start the new
        // render.
        Bitmap before = preview(editor);
        finish(editor, list);

        // The left half is mirrored onto the right.
        Bitmap mirrored = awaitPreview(editor, before);
        // Red below 100 on the right is the dark value mirrored over from the left.
        assertTrue(Color.red(right(mirrored)) < 100);
        assertEquals(View.GONE, editor.findViewById(R.id.photoeditor_frame).getVisibility());
    }

    @Test
    public void backReturnsToTheCameraButClosesAnExternalImageAndAnImportWhoseFirstCropIsCancelled() {
        PhotoEditorActivity shot = openEditor(new Intent());
        assertTrue(shot.findViewById(R.id.dark_action_bar_back_block).performClick());
        assertTrue(shot.isFinishing());
        Intent camera = Shadows.shadowOf(shot).getNextStartedActivity();
        assertEquals(TakePictureMain.class.getName(), camera.getComponent().getClassName());
        // CLEAR_TOP clears any activities above an existing camera instance instead of stacking a
        // new camera on top.
        assertTrue((camera.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        PhotoEditorActivity external = openEditor(new Intent("com.sylalix.action.IMPORT_EXTERNAL_IMAGE"));
        // Editor opened by the import action: the back key finishes it and starts nothing.
        external.onKeyUp(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        assertTrue(external.isFinishing());
        assertNull(Shadows.shadowOf(external).getNextStartedActivity());

        // With after_share set, the editor starts the cropper at once; cancelling that first crop
        // with back finishes the editor as well.
        PhotoEditorActivity imported = openEditor(new Intent().putExtra("after_share", true));
        Activity cropper = open(imported);
        assertTrue(cropper.findViewById(R.id.dark_action_bar_back_block).performClick());
        finish(imported, cropper);
        assertTrue(imported.isFinishing());
    }

    /** Opens the cropper from the editor, lets the device draw it and returns it. */
    private Activity openCropper(PhotoEditorActivity editor) {
        assertTrue(editor.findViewById(R.id.photoeditor_crop).performClick());
        Activity cropper = open(editor);
        assertEquals(PhotoCropperActivity.class, cropper.getClass());
        // Draws the cropper once before any touch or size read, as a device would before the user
        // sees it.
        drawScreen(cropper);
        return cropper;
    }

    /**
     * One cropper round trip: pick the aspect, optionally rotate, confirm with next, return the
     * result and wait for the new preview. Each call starts from the preview left by the previous
     * crop.
     */
    private Bitmap crop(PhotoEditorActivity editor, int aspectButton, boolean rotate) {
        Activity cropper = openCropper(editor);
        assertTrue(cropper.findViewById(aspectButton).performClick());
        if (rotate) assertTrue(cropper.findViewById(R.id.photo_cropper_rotate).performClick());
        assertTrue(cropper.findViewById(R.id.dark_action_bar_next).performClick());
        Bitmap before = preview(editor);
        finish(editor, cropper);
        return awaitPreview(editor, before);
    }

    @Test
    public void cropWithEachAspectAndRotate() {
        PhotoEditorActivity editor = openEditor(new Intent());
        Bitmap square = crop(editor, R.id.photo_cropper_aspect_square, false);
        assertEquals(square.getWidth(), square.getHeight());
        Bitmap landscape = crop(editor, R.id.photo_cropper_aspect_4_3, false);
        // The delta of 8 absorbs rounding in the cropped size; for example 400x300 gives 1200 on
        // both sides exactly.
        assertEquals(landscape.getWidth() * 3, landscape.getHeight() * 4, 8);
        Bitmap portrait = crop(editor, R.id.photo_cropper_aspect_3_4, false);
        assertEquals(portrait.getWidth() * 4, portrait.getHeight() * 3, 8);
        // The left sample of the portrait crop still lands in the dark half.
        assertTrue(Color.red(left(portrait)) < 100);

        // Turned a quarter clockwise, the dark left half is on top.
        Bitmap turned = crop(editor, R.id.photo_cropper_aspect_3_4, true);
        assertTrue(turned.getHeight() > turned.getWidth());
        // Top quarter dark (red below 100), bottom quarter light (red above 130).
        assertTrue(Color.red(turned.getPixel(turned.getWidth() / 2, turned.getHeight() / 4)) < 100);
        assertTrue(Color.red(turned.getPixel(turned.getWidth() / 2, turned.getHeight() * 3 / 4)) > 130);
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // All three events share one down time with 10 ms steps, so only the single move position
        // decides the final rectangle.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }

    @Test
    public void theCropSelectionStaysOnTheImageKeepsItsAspectAndAMinimumAndIsGrabbedNearItsEdges() {
        PhotoEditorActivity editor = openEditor(new Intent());
        Activity cropper = openCropper(editor);
        ImageCropView view = cropper.findViewById(R.id.photo_cropper_view);
        assertTrue(cropper.findViewById(R.id.photo_cropper_aspect_square).performClick());
        Rect start = view.getSelectedRealRect();
        // In the cropper's real coordinates the image is 800x600, so the largest square has sides
        // of 600 and is centred from x 100 to 700.
        assertEquals(new Rect(100, 0, 700, 600), start);
        // scale converts real pixels to view pixels; the image fills the view's width and is
        // centred vertically, so top is the empty band above it.
        float scale = view.getWidth() / 800f;
        float top = (view.getHeight() - 600 * scale) / 2;

        // Dragged by its body far to the right and down, it stops at the image's edges.
        drag(view, 100, top + 100, 600, top + 600);
        // A move of (500, 500) screen px is clamped: right stops at 800 and bottom stays at 600.
        assertEquals(new Rect(200, 0, 800, 600), view.getSelectedRealRect());

        // The right edge, grabbed 25 px outside, pulled 20 px in: every side moves in, the square stays.
        drag(view, view.getWidth() - 5, top + 100, view.getWidth() - 25, top + 100);
        Rect smaller = view.getSelectedRealRect();
        assertEquals(smaller.width(), smaller.height());
        // 20 screen px inward on one side shrinks the width by 40 screen px because opposite sides
        // move together; 40 / scale converts that to real px, within 2 for rounding.
        assertEquals(600 - Math.round(40 / scale), smaller.width(), 2);

        // Once a side is at most 200 px on the screen, it shrinks no further.
        for (int i = 0; i < 10; i++) {
            Rect r = view.getSelectedRealRect();
            float x = r.right * scale;
            drag(view, x, top + r.centerY() * scale, x - 20, top + r.centerY() * scale);
        }
        Rect smallest = view.getSelectedRealRect();
        assertTrue(smallest.width() * scale <= 200 && smallest.width() * scale > 170);

        // A touch 35 px above the top edge grabs nothing.
        drag(view, smallest.centerX() * scale, top + smallest.top * scale - 35, smallest.centerX() * scale, top + 400);
        assertEquals(smallest, view.getSelectedRealRect());

        // Pulled far out by an edge, it grows up to the image's edges and stays square.
        drag(view, smallest.right * scale, top + smallest.centerY() * scale, smallest.right * scale + 500, top + smallest.centerY() * scale);
        // Growth is clamped to the full 600 px height, which gives back the starting square.
        assertEquals(new Rect(100, 0, 700, 600), view.getSelectedRealRect());
    }

    @Test
    public void savingPutsTheCroppedAndTurnedJpegInTheGalleryFolderAndOpensTheShareScreen() {
        PhotoEditorActivity editor = openEditor(new Intent());
        Bitmap turned = crop(editor, R.id.photo_cropper_aspect_3_4, true);
        // The filter is applied after the crop, so the saved file must carry both.
        click(editor, filter(editor, Effect.Filter.INTEGRATED_WARM));
        assertTrue(editor.findViewById(R.id.dark_action_bar_next).performClick());
        // The start of the share screen is taken as the sign that saving has finished.
        TestApp.await(() -> Shadows.shadowOf(editor).peekNextStartedActivity() != null);

        File[] saved = new File(storage, "SylaLix").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().matches("FxCam_\\d+\\.jpg"));
        // The photo is saved as the preview shows it: cropped, turned with the dark half on top, and warm.
        Bitmap photo = BitmapFactory.decodeFile(saved[0].getPath());
        // The saved size equals the cropped preview's size.
        assertEquals(turned.getWidth(), photo.getWidth());
        assertEquals(turned.getHeight(), photo.getHeight());
        assertTrue(photo.getHeight() > photo.getWidth());
        int top = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 4);
        // The top sample is the dark half made warm: red between 98 and 130, blue below 82.
        assertTrue(Color.red(top) > 98 && Color.red(top) < 130 && Color.blue(top) < 82);
        assertTrue(Color.red(photo.getPixel(photo.getWidth() / 2, photo.getHeight() * 3 / 4)) > 150);

        // The share screen gets the photo's row in the gallery.
        Intent share = Shadows.shadowOf(editor).getNextStartedActivity();
        assertEquals(MultipleSharerActivity.class.getName(), share.getComponent().getClassName());
        assertTrue(share.getBooleanExtra("from_camera", false));
        // The url extra is a content URI; the row it names has the saved file's path in its DATA
        // column.
        Cursor row = app.getContentResolver().query(Uri.parse(share.getStringExtra("url")), null, null, null, null);
        assertTrue(row.moveToFirst());
        assertEquals(saved[0].getPath(), row.getString(row.getColumnIndex(MediaStore.Images.Media.DATA)));
        // The gallery files it in the album of its folder.
        assertEquals("sylalix", row.getString(row.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)));
    }

    @Test
    public void aCaptureRequestForAFileInsideTheAppIsRefusedAndClosesTheEditor() {
        // A path inside the app's own data directory, passed as the save target of another app's
        // capture request; the editor must finish with RESULT_CANCELED and write nothing there.
        File inside = new File(app.getApplicationInfo().dataDir, "capture.jpg");
        PhotoEditorActivity refused = openEditor(new Intent().putExtra("is_from_otherapps", true)
                .putExtra("uri_to_save", Uri.fromFile(inside)));
        assertTrue(refused.findViewById(R.id.dark_action_bar_next).performClick());
        TestApp.await(refused::isFinishing);
        assertFalse(inside.exists());
        assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(refused).getResultCode());
    }
}
