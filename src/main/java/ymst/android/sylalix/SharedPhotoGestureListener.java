/*
 * Handles taps on the shared photo. A double tap likes it, and a confirmed single tap on a photo
 * with an ad campaign reports an ad click and then opens the ad link.
 */
package ymst.android.sylalix;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.sylalix.social.api.AdEventType;
import com.sylalix.social.api.AdInfo;
import com.sylalix.social.api.AdPageName;
import com.sylalix.social.api.AdReporter;
import com.sylalix.social.api.AdSubParam;

/**
 * Gesture detector event handler.
 *
 */
class SharedPhotoGestureListener extends GestureDetector.SimpleOnGestureListener {

    final SocialSharedPhotoActivity activity;

    SharedPhotoGestureListener(final SocialSharedPhotoActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        activity.onDoubleTapLike();
        return super.onDoubleTap(motionEvent);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        // onSingleTapConfirmed fires only once the detector knows no second tap follows, so a
        // double tap never also counts as an ad click. originalPhoto must be set, and a photo
        // without a campaign ignores the tap.
        final AdInfo adInfo = activity.originalPhoto.getAdCampaign();
        if (adInfo != null) {
            AdReporter.report(activity.getApplicationContext(),
                    adInfo.getId(), AdEventType.CLICK, AdPageName.SHARED_PHOTO, AdSubParam.BANNER);
            activity.openAdLink();
        }
        return super.onSingleTapConfirmed(motionEvent);
    }

}
