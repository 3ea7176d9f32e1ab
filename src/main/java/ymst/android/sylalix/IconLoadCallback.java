/*
 * Receives a downloaded profile icon file and decodes it into the row's ImageView, if that view is
 * still reachable. Prepare, cancel and failure do nothing, so the image already shown stays.
 */
package ymst.android.sylalix;

import android.widget.ImageView;

import java.io.File;
import java.lang.ref.WeakReference;

import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.BitmapUtils;

class IconLoadCallback extends ResponseCallback{
	final CommentAdapter adapter;
	final WeakReference viewRef;

	IconLoadCallback(CommentAdapter adapter, WeakReference viewRef) {
		this.adapter = adapter;
		this.viewRef = viewRef;
	}

	@Override
	public void onPrepare() {
		// Do nothing
	}

	void showIcon(File pictureFile) {
		if (pictureFile != null && pictureFile.exists()) {
			// The view is held only weakly and may already have been garbage-collected, in which
			// case nothing is set.
			ImageView view = (ImageView)viewRef.get();
			if (view != null) {
				view.setImageBitmap(BitmapUtils.decodeFile(pictureFile));
			}
		}
	}

	@Override
	public void onSuccess(Object result) {
		showIcon((File)result);
	}

	@Override
	public void onCancelled() {
		// Do nothing
	}

	@Override
	public void onFailure(ApiException exception) {
		// Do nothing
	}
}
