/*
 * Response callback for the photo report request. On prepare it shows the overflow menu activity's
 * loading dialog. On success, cancellation and failure alike it dismisses that dialog and finishes
 * the activity.
 */
package ymst.android.sylalix;

import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;
import ymst.android.sylalix.util.DialogUtils;

class ReportPhotoCallback extends ResponseCallback {

	final ReportPhotoConfirmListener owner;

	ReportPhotoCallback(ReportPhotoConfirmListener owner) {
		this.owner = owner;
	}

	/**
	 * The activity is reached through the confirm listener and then its click listener, two owner
	 * hops.
	 */
	public void onReportDone(Void result) {
		DialogUtils.dismissDialogSafely(owner.owner.activity.dialog);
		owner.owner.activity.finish();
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
		onReportDone((Void) result);
	}
}
