/*
 * Feeds every touch on a row into the panel's gesture detector, so the detector's listener sees
 * double taps; the detector's return value decides whether the touch is consumed.
 */
package ymst.android.sylalix;

import android.view.MotionEvent;
import android.view.View;

class ItemTouchListener implements View.OnTouchListener {
	ItemTouchListener(SocialTimelineAdapter adapter,
			TagButtonPanel holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	final SocialTimelineAdapter adapter;
	final TagButtonPanel holder;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return holder.gestureDetector.onTouchEvent(event);
	}

}
