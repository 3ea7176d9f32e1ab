/*
 * Handles the camera's autofocus result for TakePictureMain. It clears afInProgress, sets afState
 * and afRetries, and shows an affirmative or negative focus image. It then starts a
 * FocusDelayThread that clears that image after 2.5 seconds. Unless focus is held, afState is
 * reset to 0, and a successful focus with no shot waiting may beep. If a shot was waiting on
 * focus, the picture is taken last.
 */
package ymst.android.sylalix;

import android.hardware.Camera;
import android.media.ToneGenerator;
import android.os.Handler;

import ymst.android.sylalix.util.AppLog;

class AutoFocusResultCallback implements Camera.AutoFocusCallback {
    TakePictureMain main;

    AutoFocusResultCallback(TakePictureMain main) {
        this.main = main;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        AppLog.logInfo("AutoFocusCallback: AF success is = " + Boolean.toString(success));
        this.main.afInProgress = false;
        if (success) {
            // Success gives afState 2 and afRetries 1; failure, in the branch below, gives 3 and
            // 2.
            this.main.afState = 2;
            this.main.focusIndicator.setImageResource(R.drawable.focus_area_affirmative);
            this.main.afRetries = 1;
        } else {
            this.main.afState = 3;
            this.main.focusIndicator.setImageResource(R.drawable.focus_area_negative);
            this.main.afRetries = 2;
        }

        // A new Handler is made on the thread delivering this callback, and FocusDelayThread posts
        // its clearing step to it.
        this.main.handler = new Handler();
        this.main.focusWaitThread = new FocusDelayThread(this.main);
        this.main.focusWaitThread.start();
        if (!this.main.focusHeld) {
            if (this.main.shotAfterFocus) {
                this.main.afState = 0;
                AppLog.logInfo("AutoFocusCallback: debug");
            } else if (this.main.focusHeld) {
                AppLog.logInfo("AutoFocusCallback: debug2");
            } else {
                this.main.afState = 0;
                AppLog.logInfo("AutoFocusCallback: debug3");
            }

            // The beep needs a tone generator, a successful focus, no pending shot and an
            // autofocus_sound value of 0; the default of 1 stays silent.
            if (this.main.toneGenerator != null && (success) && !this.main.shotAfterFocus) {
                int audioMode = this.main.prefs.getInt("autofocus_sound", 1);
                if (audioMode == 0) {
                    this.main.toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP2);
                }
            }
        }

        // The flag is cleared before takePicture is called.
        if (this.main.shotAfterFocus) {
            this.main.shotAfterFocus = false;
            this.main.takePicture();
        }
    }
}
