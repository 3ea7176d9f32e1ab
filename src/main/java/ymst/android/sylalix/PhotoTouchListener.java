/*
 * Forwards each touch on the photo to the activity's gestureDetector and returns its result, so
 * the event counts as consumed only when the detector handles it.
 */
package ymst.android.sylalix;

import android.view.MotionEvent;
import android.view.View;

class PhotoTouchListener implements View.OnTouchListener {
    final SocialSharedPhotoActivity activity;

    PhotoTouchListener(SocialSharedPhotoActivity socialSharedPhotoActivity) {
        this.activity = socialSharedPhotoActivity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return this.activity.gestureDetector.onTouchEvent(motionEvent);
    }
}
