/*
 * Draws a downloaded photo file into an image view, passing the photo's original id and true to
 * the activity's cached-image loader. Prepare, failure and cancel do nothing.
 */
package ymst.android.sylalix;

import android.widget.ImageView;

import com.sylalix.social.api.Photo;
import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import java.io.File;
import java.lang.ref.WeakReference;

class ImageViewItemLoadCallback extends ResponseCallback<File> {
	ImageViewItemLoadCallback(SocialTimelineAdapter adapter,
	        WeakReference<ImageView> imageRef,
			int position,
			Photo target) {
		this.adapter = adapter;
		this.imageRef = imageRef;
		this.position = position;
		this.item = target;
	}

	final SocialTimelineAdapter adapter;
	final int position;
	final Photo item;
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

		adapter.activity.loadCachedImage(cachedFile, item.getOriginalId(), imageView, true);
	}

	@Override
	public void onFailure(ApiException e) {
	}

	@Override
	public void onCancelled() {
	}
}
