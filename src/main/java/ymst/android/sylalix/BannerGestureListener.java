/*
 * Handles gestures on a banner ad row in the timeline. A double tap goes to the adapter's shared
 * double-tap handling with both photos and the row panel. A confirmed single tap reports an ad
 * click for this banner and its list position, then opens the ad's link. Both handlers return the
 * base class result.
 */
package ymst.android.sylalix;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.sylalix.social.api.AdEventType;
import com.sylalix.social.api.AdInfo;
import com.sylalix.social.api.AdPageName;
import com.sylalix.social.api.AdReporter;
import com.sylalix.social.api.AdSubParam;
import com.sylalix.social.api.Photo;

class BannerGestureListener extends GestureDetector.SimpleOnGestureListener {
	BannerGestureListener(SocialTimelineAdapter adapter,
			Photo target,
			Photo savedTarget,
			TagButtonPanel holder,
			AdInfo sharedData,
			int sharedPosition) {
		this.adapter = adapter;
		this.item = target;
		this.otherItem = savedTarget;
		this.holder = holder;
		this.sharedData = sharedData;
		this.sharedPosition = sharedPosition;
	}

	final SocialTimelineAdapter adapter;
	final Photo item;
	final Photo otherItem;
	final TagButtonPanel holder;
	final AdInfo sharedData;
	final int sharedPosition;

	@Override
    public boolean onDoubleTap(MotionEvent ev) {
		adapter.handleDoubleTap(item, otherItem, holder);
	    return super.onDoubleTap(ev);
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
	    // onSingleTapConfirmed fires only once the detector is sure no second tap follows, so a
	    // double tap is never also counted as an ad click.
	    AdReporter.report(adapter.activity.getApplicationContext(), sharedData.getId(), AdEventType.CLICK, AdPageName.TIMELINE, AdSubParam.BANNER, sharedPosition);
	    adapter.openAdLink(sharedData);

		return super.onSingleTapConfirmed(e);
	}
}
