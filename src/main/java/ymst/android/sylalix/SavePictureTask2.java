/*
 * Saves TakePictureMain's captured bytes in the background and reports the result as a code. 0
 * means saved, with main.photoPath set to the file. 4 means a write or close error, and 8 means
 * the folder could not be made; both leave photoPath null. onPostExecute runs on the UI thread and
 * branches on that code.
 */
package ymst.android.sylalix;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import ymst.android.sylalix.util.AppLog;

/**
 * Writes jpegData to .SylaLixTmp/original.jpg on external storage. On success it opens the photo
 * editor; otherwise it finishes the activity.
 */
class SavePictureTask2 extends AsyncTask<Void, Integer, Integer> {
    private TakePictureMain main;

    SavePictureTask2(TakePictureMain main) {
        super();
        this.main = main;
    }

    @Override
    protected Integer doInBackground(Void[] params) {
        // Stays 0 only when the folder exists or is made and the write and close both succeed.
        int returnCode = 0;
        AppLog.logInfo("SavePictureTask doInBackground: " + SystemClock.uptimeMillis());
        File photoDir = new File(Environment.getExternalStorageDirectory(), ".SylaLixTmp");
        boolean canMakeDir = true;
        if(!photoDir.exists()) {
            AppLog.logInfo("dir not exist. try to mkdir");
            // mkdir makes only this one level. If it fails, no write is attempted and the result
            // becomes 8.
            if(!photoDir.mkdir()) {
                AppLog.logInfo("fail to mkdir");
                canMakeDir = false;
            }
        }

        File photoFilePath = new File(photoDir, "original.jpg");
        if(canMakeDir) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(photoFilePath);
                fos.write(this.main.jpegData);
                fos.close();
                // Set only after close returns, so an exception in write or close leaves photoPath
                // null.
                this.main.photoPath = photoFilePath.toString();
            }
            catch(IOException e) {
                AppLog.logInfo("SavePictureTask IOException");
                AppLog.logError(e);
                this.main.photoPath = null;
                returnCode = 4;
            }
        }
        else {
            this.main.photoPath = null;
            returnCode = 8;
        }

        return returnCode;
    }

    @Override
    protected void onPostExecute(Integer returnCode) {
        // Codes 4 and 8 both take this branch, and any code except 0 ends the activity.
        if(returnCode.intValue() != 0) {
            AppLog.logWarning("Failed to save original jpeg file. returncode=" + returnCode);
            this.main.finish();
        }
        else {
            AppLog.logWarning("Success to save original jpeg file");
            this.main.openPhotoEditor();
        }
    }

    @Override
    protected void onPreExecute() {
        AppLog.logInfo("SavePictureTask onPreExecute: " + SystemClock.uptimeMillis());
    }
}
