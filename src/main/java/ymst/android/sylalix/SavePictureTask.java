/*
 * Copies a picked image into a working file in the background, then opens the photo editor on it.
 * The background step checks the source size, copies the image to .SylaLixTmp/original.jpg on
 * external storage, and crops or shrinks it in place. Its result code goes back to the UI thread:
 * 0 starts PhotoEditorActivity, -1 shows the failure dialog and -2 the too-small dialog. savedFile
 * carries the output path from the background step to onPostExecute, and loadingView is shown
 * before the work and hidden after it.
 */
package ymst.android.sylalix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;

import com.sylalix.darkroom.ImageOperations;
import com.sylalix.darkroom.model.Dimension;

import java.io.File;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.BitmapUtils;
import ymst.android.sylalix.util.ImageFileUtils;

class SavePictureTask extends AsyncTask {
    private File savedFile;
    final GalleryPickerActivity activity;

    SavePictureTask(GalleryPickerActivity activity) {
        this.activity = activity;
    }

    protected Integer savePicture(String... params) {
        AppLog.logInfo("SavePictureTask doInBackground: " + SystemClock.uptimeMillis());

        String orgFilePath = null;
        Integer result;

        // Only params[0] is used; null or empty params leave the path null, which yields -1.
        if (params != null && params.length > 0) {
            orgFilePath = params[0];
        }

        if (orgFilePath == null) {
            result = -1;
        } else {
            File activeImage = new File(orgFilePath);
            Dimension catchedSize = BitmapUtils.getImageDimension(activeImage);
            
            // Both sides must be at least 128; for example, a 1200x100 image fails on height and
            // returns -2.
            if (catchedSize.getWidth() >= 128 && catchedSize.getHeight() >= 128) {
                // This scale brings the longer side to 800. For 1600x1200 it is 800/1600 = 0.5;
                // for 640x480 it is 1.25, and that image is left unscaled below.
                float scale = 800.0F / (Math.max(catchedSize.getWidth(), catchedSize.getHeight()));

                boolean isValid = true;
                boolean isSquare = false;
                
                File sdcardDir = Environment.getExternalStorageDirectory();
                File fxcameratmp = new File(sdcardDir, ".SylaLixTmp");

                // The temp directory is created on first use. If mkdir fails, the task ends with
                // -1 and nothing is copied.
                if (!fxcameratmp.exists()) {
                    AppLog.logInfo("dir not exist. try to mkdir");

                    if (!fxcameratmp.mkdir()) {
                        AppLog.logInfo("fail to mkdir");
                        isValid = false;
                    }
                }

                if (!isValid) {
                    result = -1;
                } else {
                    // Every run writes to the same original.jpg path in the temp directory.
                    savedFile = new File(fxcameratmp, "original.jpg");

                    ImageFileUtils.copyFile(activeImage, savedFile);

                    SharedPreferences prefs = activity.getSharedPreferences("sylalix_pref",
                            Context.MODE_PRIVATE);
                    // Square mode is read from the sylalix_pref preferences and is off by default.
                    isSquare = prefs.getBoolean("is_square_aspect", false);

                    // Square mode crops and resizes to 800x800 whatever the source size. Otherwise
                    // the copy is shrunk with one scale for both sides, and only when its longer
                    // side exceeds 800. Both operations read and write savedFile itself.
                    if (isSquare) {
                        ImageOperations.cropAndResizeWithSize(savedFile, savedFile, 800, 800, 32768);
                    } else if (scale < 1.0F) {
                        ImageOperations.resizeWithScale(savedFile, savedFile, scale, 32768);
                    }

                    result = 0;
                }
            } else {
                result = -2;
            }
        }

        return result;
    }

    protected void onSaveResult(Integer result) {
        activity.loadingView.setVisibility(View.GONE);

        // savePicture only produces 0, -1 and -2, which are the three cases handled here.
        switch (result) {
            case 0:
                Intent ymIntent = new Intent(activity,
                        PhotoEditorActivity.class);

                // The editor reads the working file path from URI_FROM_TAKEPICMAIN and is told
                // whether the picker was opened from other apps.
                ymIntent.putExtra("URI_FROM_TAKEPICMAIN", savedFile.toString());
                ymIntent.putExtra("after_share", true);
                ymIntent.putExtra("is_from_otherapps", activity.isFromOtherApps);

                activity.startActivity(ymIntent);
                activity.finish();

                // The thumbnail request for the working file is made after the editor has been
                // started.
                activity.requestThumbnail(savedFile);
                break;

            case -1:
                activity.showPickerFailedDialog();
                break;

            case -2:
                activity.showTooSmallDialog();
                break;
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Bridges the raw AsyncTask signature to the typed savePicture; the argument array must be
        // a String[] for the cast to hold.
        return savePicture((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the UI thread with savePicture's code, which is always a non-null Integer.
        onSaveResult((Integer) result);
    }

    @Override
    protected void onPreExecute() {
        AppLog.logInfo("SavePictureTask onPreExecute: " + SystemClock.uptimeMillis());
        // The loading view is shown before the background work starts, and onSaveResult hides it
        // again.
        activity.loadingView.setVisibility(View.VISIBLE);
    }
}
