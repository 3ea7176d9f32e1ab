/*
 * Runs on the UI thread to put a blurred bitmap, made by the background blur task, into the
 * activity's blurred cover view.
 */
package ymst.android.sylalix;

import android.graphics.Bitmap;

class ApplyBlurredBitmap implements Runnable {
    
    final BlurBackgroundTask task;
    final Bitmap bitmap;

    ApplyBlurredBitmap ( final BlurBackgroundTask t, Bitmap b) {
        task = t;
        bitmap = b;
    }

    @Override
    public void run() {
        task.activity.blurredCoverPhoto.setImageBitmap( bitmap );
    }
}
