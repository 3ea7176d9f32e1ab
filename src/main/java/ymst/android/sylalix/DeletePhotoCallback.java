/*
 * Response callback for the photo-info request started from the delete confirmation. It reaches
 * the overflow menu activity through two owner hops: confirm listener, then click listener.
 * onPrepare shows the loading dialog, cancellation and failure dismiss it and finish the activity,
 * and success goes to applyFirstResult.
 */
package ymst.android.sylalix;

import com.sylalix.social.api.Photo;
import com.sylalix.social.api.PhotoCollection;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;
import java.util.Iterator;
import ymst.android.sylalix.util.DialogUtils;

class DeletePhotoCallback extends ResponseCallback {

	final DeletePhotoConfirmListener owner;

	DeletePhotoCallback(DeletePhotoConfirmListener owner) {
		this.owner = owner;
	}

	/**
	 * Only the first photo of the collection is passed to fetchData; a null or empty collection
	 * makes no further call.
	 */
	public void applyFirstResult(PhotoCollection result) {
		if (result != null) {
			final Iterator<Photo> iterator = result.photoIterator();
			if (iterator.hasNext()) {
				owner.owner.activity.fetchData(iterator.next());
			}
		}
	}

	@Override
	public void onCancelled() {
		DialogUtils.dismissDialogSafely(owner.owner.activity.dialog);
		owner.owner.activity.finish();
	}

	@Override
	public void onFailure(ApiException error) {
		DialogUtils.dismissDialogSafely(owner.owner.activity.dialog);
		owner.owner.activity.finish();
	}

	@Override
	public void onPrepare() {
		owner.owner.activity.showLoadingDialog();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onSuccess(Object result) {
		// The cast assumes the request delivers a PhotoCollection; any other type throws
		// ClassCastException here.
		applyFirstResult((PhotoCollection) result);
	}
}
