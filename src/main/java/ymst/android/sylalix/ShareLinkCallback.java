package ymst.android.sylalix;

import com.sylalix.social.api.Photo;
import com.sylalix.social.api.PhotoCollection;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;
import java.util.Iterator;
import ymst.android.sylalix.util.DialogUtils;

/**
 * Response callback for the photo-info request behind the share-link action. onPrepare shows the
 * loading dialog. Every outcome then dismisses the dialog and finishes the activity.
 */
class ShareLinkCallback extends ResponseCallback {

	final ShareLinkClickListener owner;

	ShareLinkCallback(ShareLinkClickListener owner) {
		this.owner = owner;
	}

	/**
	 * Only the first photo is read, and its public URL and description go to logGaEvent only when
	 * the URL is non-null and non-empty. A null, empty or URL-less result skips logging but still
	 * closes the activity.
	 */
	public void handleLinkResult(PhotoCollection result) {
		if (result != null) {
			final Iterator<Photo> iterator = result.photoIterator();
			if (iterator.hasNext()) {
				final Photo photo = iterator.next();
				final String url = photo.getPublicUrl();
				if ((url != null) && (url.length() > 0)) {
					owner.activity.logGaEvent(url, photo.getDescription());
				}
			}
		}
		DialogUtils.dismissDialogSafely(owner.activity.dialog);
		owner.activity.finish();
	}

	@Override
	public void onCancelled() {
		DialogUtils.dismissDialogSafely(owner.activity.dialog);
		owner.activity.finish();
	}

	@Override
	public void onFailure(ApiException error) {
		DialogUtils.dismissDialogSafely(owner.activity.dialog);
		owner.activity.finish();
	}

	@Override
	public void onPrepare() {
		owner.activity.showLoadingDialog();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onSuccess(Object result) {
		// The cast assumes a PhotoCollection result; any other type throws ClassCastException.
		handleLinkResult((PhotoCollection) result);
	}

}
