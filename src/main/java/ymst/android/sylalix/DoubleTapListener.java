/*
 * Forwards double taps on the shared photo to the activity's like handler.
 */
package ymst.android.sylalix;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Listener for double-taps to add "like" to the shared photo.
 *
 */
class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {

    final SocialSharedPhotoActivity activity;

    DoubleTapListener(final SocialSharedPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        activity.onDoubleTapLike();
        // The like runs first, then the base listener's value is returned, which is false for a
        // plain SimpleOnGestureListener.
        return super.onDoubleTap(motionEvent);
    }

}
