/*
 * Robolectric tests of the ways a photo reaches PhotoEditorActivity from outside the camera: a
 * recent gallery photo on the import screen, an image search result, and an ACTION_SEND share from
 * another app. Each test seeds data (MediaStore rows, accounts, posted photos or JPEG files),
 * launches an activity, and follows each started intent with TestApp.startNext. TestApp.await is
 * used wherever loading or the next intent is not ready at once. Assertions check the extras on
 * the started intents and the colour at the centre of the editor's preview.
 */
package ymst.android.sylalix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sylalix.social.api.ExternalImageCache;
import com.sylalix.social.api.ImageSize;

import java.io.File;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/**
 * Photos that come into the editor from elsewhere: the import screen's recent gallery photos and
 * image search, and an image another app shares.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {
    private Application app;
    /**
     * Root under which the gallery and download files are written; paths in intents are compared
     * against files under it.
     */
    private File storage;

    @Before
    public void setUp() {
        TestApp.reset();
        app = RuntimeEnvironment.getApplication();
        storage = TestApp.storage();
        TestApp.thumbnailService();
        TestApp.mediaStore();
    }

    /** Waits until the editor shows its first preview; returns the colour at its centre. */
    private static int previewCentre(PhotoEditorActivity editor) {
        ImageView image = editor.findViewById(R.id.photoeditor_image);
        // Waits for both conditions, so the pixel is read from the preview once the loading view
        // has gone rather than while it still shows.
        TestApp.await(() -> editor.loadingView.getVisibility() == View.GONE && image.getDrawable() != null);
        android.graphics.Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // Samples the middle pixel; for a 640 by 480 bitmap that is (320, 240).
        return shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
    }

    /** Puts a photo in the gallery, as the device's camera app does. */
    private File galleryPhoto(String name, int color, long takenAt) {
        File file = TestApp.jpeg(new File(storage, "DCIM/Camera/" + name), 640, 480, color, color);
        ContentValues row = new ContentValues();
        row.put(MediaStore.Images.Media.DATA, file.getPath());
        // DATE_TAKEN sets the order of the recent grid, which the first test relies on to find the
        // newest photo at position 0.
        row.put(MediaStore.Images.Media.DATE_TAKEN, takenAt);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    /** Opens the import screen as the camera's import button does. */
    private ImportPhotosActivity openImport() {
        return TestApp.launch(new Intent(app, ImportPhotosActivity.class).putExtra("import_mode", true)
                .putExtra("import_from", 0).putExtra("import_square", false));
    }

    /** The fragment's own view, inside the frame the support library wraps it in. */
    private static View page(android.support.v4.app.Fragment fragment) {
        return ((ViewGroup) fragment.getView()).getChildAt(0);
    }

    private static void tap(GridView grid, int position) {
        // Builds a fresh item view from the adapter and passes the position as the row id as well.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void aRecentPhotoOpensInTheEditor() {
        galleryPhoto("older.jpg", Color.RED, 1000);
        File newest = galleryPhoto("newest.jpg", Color.BLUE, 2000);
        ImportPhotosActivity screen = openImport();
        GridView grid = (GridView) page(screen.recentPhotosFragment);
        // The grid fills after the gallery query is done, so the test waits for both seeded rows.
        TestApp.await(() -> grid.getAdapter().getCount() == 2);

        // Position 0 is newest.jpg because its DATE_TAKEN of 2000 is later than 1000.
        tap(grid, 0);
        Intent open = Shadows.shadowOf(screen).peekNextStartedActivity();
        assertEquals(newest.getPath(), open.getStringExtra("URI_FROM_TAKEPICMAIN"));
        PhotoEditorActivity editor = TestApp.startNext(screen);
        int centre = previewCentre(editor);
        // High blue and low red show that the blue photo was decoded, not the red one.
        assertTrue(Color.blue(centre) > 200 && Color.red(centre) < 50);
        // An imported photo goes to the cropper first.
        assertEquals(PhotoCropperActivity.class.getName(),
                Shadows.shadowOf(editor).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void anImageFoundBySearchOpensInTheEditorAsAnExternalImage() throws Exception {
        // Bob posts two photos with different tags, so a search for one tag should find exactly
        // one result.
        String bob = TestApp.createAccount("bob@example.com", "bob", "secret1");
        JSONObject photo = TestApp.postPhoto(bob, "Red sky at night", "sunset");
        TestApp.postPhoto(bob, "Breakfast", "food");
        TestApp.createAccount("ann@example.com", "ann", "secret1");
        TestApp.signIn("ann", "secret1");

        ImportPhotosActivity screen = openImport();
        // performClick returns true only if a click listener handled the tap on the second tab.
        assertTrue(screen.findViewById(R.id.import_photos_tab_bar_second_block).performClick());
        // The search fragment and its view exist only after the tab switch, so the test waits for
        // both.
        TestApp.await(() -> screen.searchPhotosFragment != null && screen.searchPhotosFragment.getView() != null);
        ViewGroup page = (ViewGroup) page(screen.searchPhotosFragment);
        // In the search page, child 0 is the query field and child 1 is the result grid.
        EditText query = (EditText) page.getChildAt(0);
        query.setText("sunset");
        // The search runs on the keyboard's search action, not on the text change.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        GridView grid = (GridView) page.getChildAt(1);
        // Only the post tagged "sunset" matches.
        TestApp.await(() -> grid.getAdapter().getCount() == 1);

        tap(grid, 0);
        // The intent is started some time after the tap, so the test waits before reading it.
        TestApp.await(() -> Shadows.shadowOf(screen).peekNextStartedActivity() != null);
        Intent open = Shadows.shadowOf(screen).peekNextStartedActivity();
        assertEquals("com.sylalix.action.IMPORT_EXTERNAL_IMAGE", open.getAction());
        // The JSON handed to the editor carries the post's public URL as its link_url.
        assertEquals(photo.getString("public_url"),
                new JSONObject(open.getStringExtra("external_image_json")).getString("link_url"));
        // The image rebuilt from that text keeps its source, which names its cached file.
        assertTrue(new ExternalImageCache().parseImage(open.getStringExtra("external_image_json"))
                .getCacheFile(app, ImageSize.LARGE).getName().startsWith("external_image_flickr_large_"));
        // The file named in URI_FROM_TAKEPICMAIN must already exist and decode, here to a width of
        // 40.
        assertEquals(40, BitmapFactory.decodeFile(open.getStringExtra("URI_FROM_TAKEPICMAIN")).getWidth());
        PhotoEditorActivity editor = TestApp.startNext(screen);
        // Only checks that a preview appears; its colour is not asserted.
        previewCentre(editor);
    }

    /** Shares a file to the app as another app does; returns the activity the app opened for it. */
    private Activity share(File file) {
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // Resolves the manifest's handler for an image/jpeg ACTION_SEND and targets it explicitly,
        // as the system would.
        send.setClassName(app, app.getPackageManager().resolveActivity(send, 0).activityInfo.name);
        Activity receiver = TestApp.launch(send);
        assertEquals(IntentReceiverActivity.class, receiver.getClass());
        // Returns the activity that the receiver went on to start.
        return TestApp.startNext(receiver);
    }

    private void signedIn() {
        TestApp.createAccount("ann@example.com", "ann", "secret1");
        TestApp.signInAndLoadMe("ann", "secret1");
    }

    @Test
    public void anImageSharedFromAnotherAppOpensInTheEditor() {
        signedIn();
        // A 1000 by 750 green JPEG, large enough to pass the picker's size check.
        Activity picker = share(TestApp.jpeg(new File(storage, "Download/shared.jpg"), 1000, 750, Color.GREEN, Color.GREEN));
        assertEquals(GalleryPickerActivity.class, picker.getClass());
        TestApp.await(() -> Shadows.shadowOf(picker).peekNextStartedActivity() != null);

        PhotoEditorActivity editor = TestApp.startNext(picker);
        File original = new File(editor.getIntent().getStringExtra("URI_FROM_TAKEPICMAIN"));
        // The shared file is not opened in place; the editor gets a copy in the app's temporary
        // folder.
        assertEquals(new File(storage, ".SylaLixTmp/original.jpg"), original);
        // The 1000-pixel-wide share arrives 800 wide, so the picker scaled it down before the
        // editor opened.
        assertEquals(800, BitmapFactory.decodeFile(original.getPath()).getWidth());
        // Marks the editor as opened by a share rather than from the camera or import screen.
        assertTrue(editor.fromOtherApps);
        int centre = previewCentre(editor);
        assertTrue(Color.green(centre) > 200 && Color.red(centre) < 50);
    }

    /**
     * Shares a file that the picker should refuse and returns the message shown by the error
     * dialog it opens.
     */
    private String pickerError(File file) {
        Activity picker = share(file);
        TestApp.await(() -> Shadows.shadowOf(picker).peekNextStartedActivity() != null);
        Activity dialog = TestApp.startNext(picker);
        assertEquals(GalleryPickerErrorDialogActivity.class, dialog.getClass());
        return ((TextView) dialog.findViewById(R.id.gallerypicker_dialog_message)).getText().toString();
    }

    @Test
    public void aSharedImageTooSmallOrNotAPhotoIsRefusedWithItsReasonAndNeedsAnAccount() throws Exception {
        // Before any account exists or anyone signs in, the receiver sends the share to the top
        // screen instead of the picker.
        Intent send = new Intent(Intent.ACTION_SEND).setClass(app, IntentReceiverActivity.class)
                .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(storage, "Download/shared.jpg")));
        assertEquals(SylaLixTopActivity.class, TestApp.startNext(TestApp.launch(send)).getClass());

        signedIn();
        // A 200 by 100 image is refused as too small.
        assertEquals(app.getString(R.string.dialog_imgpick_too_small),
                pickerError(TestApp.jpeg(new File(storage, "Download/small.jpg"), 200, 100, Color.GREEN, Color.GREEN)));
        File gif = new File(storage, "Download/moving.gif");
        // The file holds only the text "GIF89a", and the picker refuses it as an unsupported
        // format.
        java.nio.file.Files.write(gif.toPath(), "GIF89a".getBytes("US-ASCII"));
        assertEquals(app.getString(R.string.dialog_imgpick_unsupported_format), pickerError(gif));

        // A share with no EXTRA_STREAM makes the receiver finish at once and show a failure toast.
        Activity receiver = TestApp.launch(new Intent(Intent.ACTION_SEND).setClass(app, IntentReceiverActivity.class));
        assertTrue(receiver.isFinishing());
        assertEquals(app.getString(R.string.toast_intent_handle_failed), ShadowToast.getTextOfLatestToast());
    }
}
