/*
 * Response callback for an image lookup in the editor. The loading view is shown on prepare and
 * hidden on cancel or failure. On success, the first id of the result is passed to submitEffect as
 * a file path.
 */
package ymst.android.sylalix;

import android.view.View;
import android.widget.Toast;
import com.sylalix.social.api.PhotoCollection;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;
import java.util.Iterator;
import ymst.android.sylalix.util.ToastUtils;

class ImageLoadCallback2 extends ResponseCallback {
	
	final PhotoEditorActivity activity;
	
	ImageLoadCallback2(PhotoEditorActivity activity) {
		this.activity = activity;
	}

	public void onImagesLoaded(PhotoCollection result) {
		if (result != null) {
			final int count = result.getCount();
			// The count check is the only guard before the unchecked iterator.next(), so getIds2
			// must be non-empty whenever the count is above 0. A null result or a count of 0
			// submits nothing.
			if (count > 0) {
				final Iterator<String> iterator = result.getIds2().iterator();
				final String filePath = iterator.next();
				activity.submitEffect(filePath);
			}
		}
	}

	@Override
	public void onCancelled() {
		activity.loadingView.setVisibility(View.GONE);
	}

	@Override
	public void onFailure(ApiException error) {
		activity.loadingView.setVisibility(View.GONE);
		// Failure shows the error's localized message for Toast.LENGTH_LONG.
		ToastUtils.showToast(activity.getApplicationContext(), error.getLocalizedMessage(), Toast.LENGTH_LONG);
	}

	@Override
	public void onPrepare() {
		activity.loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onSuccess(Object result) {
		onImagesLoaded((PhotoCollection) result);
	}
}
