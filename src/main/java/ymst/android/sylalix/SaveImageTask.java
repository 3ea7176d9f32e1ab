/*
 * Saves the edited photo in the background. onPreExecute marks the activity as processing and
 * shows the loading view. doInBackground runs the chosen filter over the edit state's thumb file
 * into a temp file and moves the result to a timestamped JPEG in the external "SylaLix" folder.
 * From there the photo is either copied to the path a calling app asked for or registered in the
 * media store. onPostExecute hides the loading view and closes the editor on a failure that was
 * not a cancel, and on a successful capture request.
 */
package ymst.android.sylalix;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.sylalix.darkroom.DarkroomHelper;
import com.sylalix.darkroom.image.effect.AbstractImageEffect;
import com.sylalix.social.api.SessionEventType;
import com.sylalix.social.api.SessionLogSender;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

import ymst.android.sylalix.filters.CompatibleFilters;
import ymst.android.sylalix.storage.AdditionalFilterPrefs;
import ymst.android.sylalix.storage.FilterPrefs;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.ImageFileUtils;
import ymst.android.sylalix.util.TempFileUtils;

class SaveImageTask extends AsyncTask<Void, Void, Boolean> {

    final PhotoEditorActivity activity;

    SaveImageTask(final PhotoEditorActivity activity) {
        this.activity = activity;
    }

    /**
     * Compares canonical paths, so symlinks and ".." segments are resolved before the check. The
     * result is true only when the file is neither the app's data directory nor inside it. The
     * separator suffix keeps a sibling such as /data/data/app2 from matching /data/data/app. If
     * resolving a path throws, the result is false, so the copy is refused.
     */
    private boolean isOutsideAppData(final File file) {
        try {
            final String dataDir = new File(activity.getApplicationInfo().dataDir).getCanonicalPath();
            final String target = file.getCanonicalPath();
            return !target.equals(dataDir) && !target.startsWith(dataDir + File.separator);
        } catch (final IOException ex) {
            AppLog.logError(ex);
            return false;
        }
    }

    /**
     * Inserts a row for the saved JPEG into the external images table. It returns false if the
     * insert throws, or if on ICS and later no URI comes back; otherwise it returns true.
     */
    private boolean saveToMediaStore(final File path) {

        AppLog.logInfo("finalizePhoto: try to call mediascanner: path=" + path);

        final ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.TITLE, path.getName());
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, path.getName());
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, new Date().getTime());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
        // The bucket id is the hashCode of the lower-cased folder path. The bucket name is the
        // lower-cased folder name.
        values.put(MediaStore.Images.Media.BUCKET_ID, path.getParentFile().getPath().toLowerCase(Locale.US).hashCode());
        values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, path.getParentFile().getName().toLowerCase(Locale.US));

        final Intent intent = activity.getIntent();
        if (intent != null) {
            // A non-null intent overwrites externalImageJson, even with null. The description is
            // then written only when that extra exists or an earlier value survives.
            activity.externalImageJson = intent.getStringExtra("external_image_json");
        }
        if (activity.externalImageJson != null) {
            values.put(MediaStore.Images.ImageColumns.DESCRIPTION, activity.externalImageJson);
        }

        // The raw "_data" column points the row at the file that was already written to dst.
        values.put("_data", path.getPath()); // set to table

        Uri uri = null;

        try {
            final ContentResolver resolver = activity.getApplicationContext().getContentResolver();

            uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        } catch (final Exception ex) {
            AppLog.logWarning("catch exception on contentResolver.insert()");
            AppLog.logError(ex);
            return false;
        }

        // saved is set and the save event is sent as soon as the insert returns, even if the URI
        // then turns out to be null on ICS.
        activity.saved = true;
        SessionLogSender.sendSessionEvent(activity.getApplicationContext(), SessionEventType.SAVE_PICTURE);

        // From ICS on, the URI of the inserted row goes straight to the activity. On older
        // versions a MediaScanNotifier is built with the path and the JPEG type instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            AppLog.logInfo("ICS, skip calling mediascanner");

            if (uri == null) {
                AppLog.logWarning("image's url is null");
                return false;
            }

            // processing is cleared before handleUri, so the activity is no longer marked busy
            // while it acts on the URI.
            activity.processing = false;

            activity.handleUri(uri);

        } else {
            @SuppressWarnings("unused")
            final MediaScanNotifier notifier = new MediaScanNotifier(activity, path.getPath(), "image/jpeg");
        }

        return true;

    }

    /**
     * Returns true only when the photo reaches its destination: the capture path for a request
     * from another app, otherwise the media store.
     */
    @SuppressWarnings("deprecation")
    protected Boolean savePhoto(final Void... params) {

        // The name is "FxCam_" plus the current epoch milliseconds: a clock reading of 123456 ms
        // gives FxCam_123456.jpg.
        final String fileName = "FxCam_" + System.currentTimeMillis() + ".jpg";
        final File dir = new File(Environment.getExternalStorageDirectory(), "SylaLix");
        final File dst = new File(dir, fileName);

        // mkdir creates only the last directory level. A failure is only logged, and the later
        // move then decides whether the save succeeds.
        if (!dir.exists()) {
            AppLog.logInfo("dir not exist. try to mkdir");
            if (!dir.mkdir()) {
                AppLog.logInfo("fail to mkdir");
            }
        }

        boolean success = true;
        // A cancel before any work starts returns false with nothing written.
        if (isCancelled()) {
            success = false;

            // 中断
            activity.processing = false;

        } else {
            // The thumb file is the photo with the edit state's crop, turn and flip, as the
            // preview shows it.
            final File file = activity.editState.getThumbFile();

            // filter
            final File tmp = TempFileUtils.createTempImageFile();
            // Stays false when the thumb file does not exist.
            success = false;
            if (file.exists()) {
                final AbstractImageEffect effect;
                // An additionalEffectId of -1 selects the last regular filter from prefs; any
                // other value selects the last additional filter.
                if (activity.additionalEffectId == -1) {
                    final CompatibleFilters effectBuilder = new CompatibleFilters(FilterPrefs.getLastFilter(activity.prefs));
                    effect = effectBuilder.createInstance(file, tmp);
                } else {
                    final CompatibleFilters effectBuilder = new CompatibleFilters(AdditionalFilterPrefs.getLastAdditionalFilter(activity.prefs));
                    effect = effectBuilder.createAdditionalEffectInstance(file, tmp);
                }
                // A null effect skips filtering, and the copy below then fills tmp.
                if (effect != null) {
                    effect.setResourcesDirectory(DarkroomHelper.getResourcesDirectory());
                    // The saved frame setting switches the effect into its alternative mode. The
                    // histogram and seed options below are taken as they stand from the edit
                    // state's grid flag and scale level.
                    if (FilterPrefs.getLastFrame(activity.prefs)) {
                        effect.setUsesAlternativeMode();
                    }
                    effect.setUsesHistogramEqualization(activity.editState.isGridEnabled());

                    effect.setRandomSeed(activity.editState.getScaleLevel());

                    // field blur
                    if (activity.editState.isExposureLocked() && (activity.editState.getRotatedRect() != null)) {
                        effect.setUsesFieldBlur(true);
                        effect.setFieldBlurAmount(0.66f);
                        effect.setFieldBlurFocusArea(activity.editState.getRotatedRect());
                    } else {
                        effect.setUsesFieldBlur(false);
                    }

                    effect.apply();
                }
                // If no file exists at tmp (no effect, or the effect wrote nothing), the unfiltered
                // photo is copied so the save still has content.
                if (!tmp.exists()) {
                    ImageFileUtils.copyFile(file, tmp);
                }

                // 中断時
                if (isCancelled()) {
                    // A cancel during filtering deletes the temp file and returns before the move,
                    // so no partial file reaches the save folder.
                    activity.processing = false;
                    if (tmp.exists()) {
                        tmp.delete();
                    }
                    return false;
                }

                // 保存先に移動
                success = ImageFileUtils.moveFile(tmp, dst);
            }

            // A capture request from another app is not added to the media store. dst is copied to
            // the requested path and then deleted, and success comes from that copy alone, even
            // when the thumb file was missing.
            if (activity.fromOtherApps && (activity.uriToSave != null)) {
                final File savedFile = new File(activity.uriToSave.getPath());

                AppLog.logInfo("from capture intent, try to copy it from " + dst.getPath() + " to " + savedFile.getPath());
                // The copy happens only when the target lies outside the app's data directory;
                // otherwise nothing is copied and the result is false.
                if ((dst != null) && (savedFile != null) && isOutsideAppData(savedFile)) {
                    boolean fileMoved = ImageFileUtils.copyFile(dst, savedFile);

                    // コピー完了したら元の画像を削除
                    dst.delete();

                    success = fileMoved;
                } else {
                    success = false;
                }

            } else if (success) {
                // Only a photo that was moved to dst gets registered in the media store.
                success = this.saveToMediaStore(dst);
            }
        }

        return success;

    }

    /**
     * Runs on the UI thread. A failure that was not a cancel closes the editor. A capture request's
     * successful save answers RESULT_OK and closes the editor; any other success needs no work here.
     */
    protected void onSavePhotoResult(final Boolean isSuccess) {
        final Intent intent = activity.getIntent();
        String action = null;
        if (intent != null) {
            action = intent.getAction();
        }
        // keep the progress bar while adding the photo to the profile board
        if (!"com.sylalix.action.ADD_PHOTO_TO_PROFILE_BOARD".equals(action)) {
            // Every other action hides the loading view here, whatever the result.
            activity.loadingView.setVisibility(View.GONE);
        }

        // A cancel ends quietly with only a log line. Any other failure clears processing and
        // closes the editor.
        if (!isSuccess) {
            // 中断時のみエラーを表示させない
            if (isCancelled()) {
                activity.processing = false;
                AppLog.logInfo("SaveImageTask: Cancelled");
            } else {
                activity.processing = false;
                activity.finishEditor();
            }
        } else if (activity.fromOtherApps && (activity.uriToSave != null)) {
            activity.processing = false;
            activity.setResult(Activity.RESULT_OK);
            activity.finishEditor();
        }
    }

    @Override
    protected Boolean doInBackground(final Void... params) {
        return this.savePhoto(params);
    }

    @Override
    protected void onPostExecute(final Boolean result) {
        this.onSavePhotoResult(result);
    }

    @Override
    protected void onPreExecute() {
        // This runs on the UI thread before doInBackground, so processing is already true when the
        // background save starts.
        activity.processing = true;
        activity.loadingView.setVisibility(View.VISIBLE);
    }

}
