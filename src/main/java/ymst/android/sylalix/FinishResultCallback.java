package ymst.android.sylalix;

import android.widget.Toast;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.ToastUtils;

/**
 * Response callback that closes the overflow menu activity on every outcome, dismissing its dialog
 * first. Only success sets result code 1 before finishing, so the caller can tell a completed
 * request from a cancelled or failed one. Failure also logs the error and shows its message as a
 * toast.
 */
class FinishResultCallback extends ResponseCallback {

	final OverflowMenuActivity activity;
	
	FinishResultCallback(OverflowMenuActivity activity) {
		this.activity = activity;
	}

	public void finishWithResult(Void result) {
		DialogUtils.dismissDialogSafely(activity.dialog);
		activity.setResult(1);
		activity.finish();
	}

	@Override
	public void onCancelled() {
		DialogUtils.dismissDialogSafely(activity.dialog);
		activity.finish();
	}

	@Override
	public void onFailure(ApiException error) {
		AppLog.logError(error);
		DialogUtils.dismissDialogSafely(activity.dialog);
		activity.finish();
		// The toast uses the application context rather than the activity that was just finished.
		ToastUtils.showToast(activity.getApplicationContext(), error.getLocalizedMessage(), Toast.LENGTH_LONG);
	}

	@Override
	public void onPrepare() {
		/*
		 * DO NOTHING
		 */
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void onSuccess(Object result) {
		finishWithResult((Void) result);
	}
}
