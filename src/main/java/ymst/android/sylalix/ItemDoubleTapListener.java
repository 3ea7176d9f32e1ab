/*
 * Gesture listener for a timeline photo row. It forwards a double tap, with the row's photo, the
 * second photo and the row panel, to the adapter's double-tap handling, then returns the base
 * class result.
 */
package ymst.android.sylalix;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.sylalix.social.api.Photo;

class ItemDoubleTapListener extends GestureDetector.SimpleOnGestureListener {
	ItemDoubleTapListener(SocialTimelineAdapter adapter,
			Photo target,
			Photo savedTarget,
			TagButtonPanel holder) {
		this.adapter = adapter;
		this.item = target;
		this.otherItem = savedTarget;
		this.holder = holder;
	}

	final SocialTimelineAdapter adapter;
	final Photo item;
	final Photo otherItem;
	final TagButtonPanel holder;

	@Override
    public boolean onDoubleTap(MotionEvent e) {
	    adapter.handleDoubleTap(item, otherItem, holder);
	    return super.onDoubleTap(e);
	}
}
