/*
 * Draws a downloaded profile icon file into an image view, passing the user's id and false to the
 * activity's cached-image loader. Prepare, failure and cancel do nothing.
 */
package ymst.android.sylalix;

import android.widget.ImageView;

import com.sylalix.social.api.User;
import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import java.io.File;
import java.lang.ref.WeakReference;

class ImageViewLoadCallback extends ResponseCallback<File> {
	ImageViewLoadCallback(SocialTimelineAdapter adapter,
	        WeakReference<ImageView> imageRef,
			int position,
			User target) {
		this.adapter = adapter;
		this.imageRef = imageRef;
		this.position = position;
		this.target = target;
	}

	final SocialTimelineAdapter adapter;
	final int position;
	final User target;
	final WeakReference<ImageView> imageRef;

	@Override
	public void onPrepare() {
	}

	@Override
	public void onSuccess(final File cachedFile) {
		// response preprocessing
		if (cachedFile == null || !cachedFile.exists()) {
			return;
		}

		// weak references
		final ImageView imageView = imageRef.get();

		// argument validation
		if (imageView == null) {
			return;
		}
		else if (!adapter.activity.sharedListener.isPositionVisible(position)) {
			return;
		}

		adapter.activity.loadCachedImage(cachedFile, target.getUserId(), imageView, false);
	}

	@Override
	public void onFailure(ApiException e) {
	}

	@Override
	public void onCancelled() {
	}
}
