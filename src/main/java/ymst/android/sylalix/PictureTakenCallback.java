/*
 * Receives the camera's JPEG bytes for TakePictureMain and clears the focus image. With data, the
 * bytes are stored in jpegData, the import step starts and a TAKE_PICTURE session event is sent.
 * With null data, a warning and a picture_data_null analytics error are recorded, and the activity
 * finishes.
 */
package ymst.android.sylalix;

import android.hardware.Camera;

import com.sylalix.social.api.SessionEventType;
import com.sylalix.social.api.SessionLogSender;

import ymst.android.sylalix.util.AnalyticsUtils;
import ymst.android.sylalix.util.AppLog;

class PictureTakenCallback implements Camera.PictureCallback {
    TakePictureMain main;

    PictureTakenCallback(TakePictureMain main) {
        this.main = main;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        AppLog.logInfo("PictureCallback: mPictureCallback");
        this.main.focusIndicator.setImageDrawable(null);
        if (data != null) {
            AppLog.logInfo("PictureCallback: data.length = " + data.length);
            this.main.jpegData = data;
            this.main.startImport();
            SessionLogSender.sendSessionEvent(this.main.getApplicationContext(), SessionEventType.TAKE_PICTURE);
            return;
        }

        AppLog.logWarning("PictureCallback: data is null");
        AnalyticsUtils.trackEvent(this.main, "Error", "CamTrack", "main", "picture_data_null", 0);
        this.main.finish();
    }
}
