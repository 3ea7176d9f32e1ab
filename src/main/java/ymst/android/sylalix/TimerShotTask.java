/*
 * Self-timer for TakePictureMain. onPreExecute shows the timer guidance with a 5-second or
 * 10-second icon. doInBackground waits pendingShots seconds, or returns early if the countdown is
 * aborted. If the wait finished and the activity is not stopped, onPostExecute focuses and takes
 * the picture. The guidance is hidden in both outcomes.
 */
package ymst.android.sylalix;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.View;

import ymst.android.sylalix.util.AppLog;

class TimerShotTask extends AsyncTask<Void, Integer, Integer> {
    private TakePictureMain main;

    TimerShotTask(TakePictureMain main) {
        super();
        this.main = main;
    }

    @Override
    protected Integer doInBackground(Void[] params) {
        // 1 means aborted; only an elapsed timer sets 0.
        int returnCode = 1;
        long wakeTime = SystemClock.uptimeMillis();
        // pendingShots counts seconds, so 5 gives 5000 ms. It is read once, so later changes do
        // not alter a countdown already running.
        long requiredTime = this.main.pendingShots * 1000;
        // Busy-wait until the timer elapses or the shot is aborted
        while(true) {
            // The checks run in order: thread interrupt, task cancel, main.timerCancelRequested,
            // then elapsed time. Any of the first three ends with code 1.
            if(Thread.interrupted()) {
                AppLog.logInfo("TimerShotTask doInBackground: interrupted");
                break;
            }
            else if(this.isCancelled()) {
                AppLog.logInfo("TimerShotTask doInBackground: cancelled");
                break;
            }
            else if(this.main.timerCancelRequested) {
                break;
            }
            else if(SystemClock.uptimeMillis() > wakeTime + requiredTime) {
                returnCode = 0;
                break;
            }

            continue;
        }

        return Integer.valueOf(returnCode);
    }

    @Override
    protected void onPostExecute(Integer returnCode) {
        AppLog.flush();
        // stopped prevents a shot if the activity stopped during the countdown.
        if(returnCode.intValue() == 0 && !this.main.stopped) {
            AppLog.logInfo("TimerShotTask: result ok");
            this.main.focusHeld = false;
            this.main.afState = 0;
            // Autofocus is requested and takePicture is called straight after, without waiting for
            // the focus result.
            this.main.doAutoFocus();
            this.main.takePicture();
            this.main.timerGuidanceLayout.setVisibility(View.GONE);
        }
        else {
            AppLog.logInfo("TimerShotTask: result cancelled");
            this.main.timerGuidanceLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPreExecute() {
        this.main.timerGuidanceLayout.setVisibility(View.VISIBLE);
        // Any value other than 5 shows the 10-second icon.
        if(this.main.pendingShots == 5) {
            this.main.timerImage.setImageResource(R.drawable.finder_overlay_icon_timer_5sec);
        }
        else {
            this.main.timerImage.setImageResource(R.drawable.finder_overlay_icon_timer_10sec);
        }
        // The cast requires the timer image to be a BitmapDrawable.
        BitmapDrawable colors = ((BitmapDrawable)this.main.timerImage.getDrawable());
        colors.setAntiAlias(true);
    }
}
