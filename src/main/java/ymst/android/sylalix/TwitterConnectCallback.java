/*
 * Handles the connect request from start to end. onPrepare flushes the log and shows the loading
 * dialog, and success refreshes the connection views. Cancel and failure close the dialog, and
 * failure also shows the message as a toast.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.api.Accounts;
import com.sylalix.social.error.ApiErrorWithProvider;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.ToastUtils;

/**
 * Callback for connecting the Twitter account. A waiting dialog covers the whole request.
 */
class TwitterConnectCallback extends ResponseCallback{
	final SocialConfigureActivity activity;

	TwitterConnectCallback(SocialConfigureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onPrepare() {
		// The log is flushed on prepare, cancel and failure, but not on success.
		AppLog.flush();
		DialogUtils.showDialogSafely(activity.loadingDialog);
	}

	void onConnected(Accounts result) {
		activity.refreshConnectionViews();
		// The views are refreshed before the dialog closes.
		DialogUtils.dismissDialogSafely(activity.loadingDialog);
	}

	@Override
	public void onSuccess(Object result) {
		// The raw callback delivers an Object, which is cast to Accounts.
		onConnected((Accounts)result);
	}

	@Override
	public void onCancelled() {
		AppLog.flush();
		DialogUtils.dismissDialogSafely(activity.loadingDialog);
	}

	@Override
	public void onFailure(ApiException exception) {
		AppLog.flush();
		DialogUtils.dismissDialogSafely(activity.loadingDialog);
		// The toast uses the exception's localized message and comes before any logout.
		ToastUtils.showToast(activity.getApplicationContext(), exception.getLocalizedMessage(), Toast.LENGTH_LONG);
		// On a provider error the local Twitter session is logged out as well.
		if (exception instanceof ApiErrorWithProvider) {
			activity.twitterAuth.logout();
		}
	}
}
