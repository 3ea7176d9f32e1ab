/*
 * Global layout listener that waits until the menu's item root has been laid out with a nonzero
 * height. It then removes itself, so showMenu receives that height once.
 */
package ymst.android.sylalix;

import android.view.ViewTreeObserver;

class LayoutHeightListener implements ViewTreeObserver.OnGlobalLayoutListener {
	
	final OverflowMenuActivity activity;
	
	LayoutHeightListener(OverflowMenuActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onGlobalLayout() {
		final int height = activity.itemRoot.getHeight();
		if (height > 0) {
			activity.itemRoot.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			activity.showMenu(height);
		}
	}
}
