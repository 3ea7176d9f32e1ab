/*
 * Tracks device rotation for TakePictureMain. Each sensor reading is rounded by
 * TakePictureMain.roundOrientation, and the result is stored in main.orientation when it differs
 * from the current value. A reading of -1, OrientationEventListener's unknown value, is skipped.
 * All readings are skipped while shotRequested is true.
 */
package ymst.android.sylalix;

import android.content.Context;
import android.view.OrientationEventListener;

import ymst.android.sylalix.util.AppLog;

class OrientationChangeListener extends OrientationEventListener {
    private TakePictureMain main;

    OrientationChangeListener(TakePictureMain main, Context context) {
        super(context);
        this.main = main;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        if (orientation != -1 && !this.main.shotRequested) {
            int frameRotation = TakePictureMain.roundOrientation(orientation);
            if (this.main.orientation != frameRotation) {
                AppLog.logInfo("Orientation changed " + this.main.orientation + " to " + frameRotation);
                this.main.orientation = frameRotation;
            }
        }
    }
}
