/*
 * Runnable posted on thumbnail failure. It hides the editor's loading view and fades the tilt area
 * to alpha 0 over 100 ms, without showing any processed image.
 */
package ymst.android.sylalix;

import android.view.View;
import com.nineoldandroids.animation.ObjectAnimator;

class HideOverlayOnlyRunnable implements Runnable {
	final EditorServiceCallback owner;

	HideOverlayOnlyRunnable(EditorServiceCallback owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		owner.activity.loadingView.setVisibility(View.GONE);
		ObjectAnimator.ofFloat(owner.activity.tiltArea, "alpha", 0.0F).setDuration(100L).start();
	}
}
