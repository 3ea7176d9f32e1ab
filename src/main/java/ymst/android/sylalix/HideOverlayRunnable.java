/*
 * Runnable posted after a thumbnail refresh. It first shows the processed image, then hides the
 * loading view and fades the tilt area to alpha 0 over 100 ms.
 */
package ymst.android.sylalix;

import android.view.View;
import com.nineoldandroids.animation.ObjectAnimator;

class HideOverlayRunnable implements Runnable {
	final EditorServiceCallback owner;

	HideOverlayRunnable(EditorServiceCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activity.showProcessedImage();

		owner.activity.loadingView.setVisibility(View.GONE);

		ObjectAnimator.ofFloat(owner.activity.tiltArea, "alpha", 0.0F).setDuration(100L).start();
	}
}
