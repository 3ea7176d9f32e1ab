/*
 * Tracks the account-removal request sent by the submit listener. The progress dialog shows on
 * prepare and is dismissed on success, failure and cancel. On success it logs out of each account
 * API the screen holds, sets the result to OK, clears push notifications and closes the screen. On
 * failure it shows the error as a long toast and leaves the screen open.
 */
package ymst.android.sylalix;

import android.app.Activity;
import android.widget.Toast;

import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.PushNotifier;
import ymst.android.sylalix.util.ToastUtils;

/**
 * 退会
 */
class ShareCallback3 extends ResponseCallback<Void> {
	ShareCallback3(SubmitClickListener listener) {
		this.l = listener;
	}

	final SubmitClickListener l;

	@Override
	public void onPrepare() {
	    DialogUtils.showDialogSafely(l.activity.progressDialog);
	}

	@Override
	public void onSuccess(Void result) {
	    DialogUtils.dismissDialogSafely(l.activity.progressDialog);
	    // Each API is null-checked on its own, since either may be null.
	    if (l.activity.unregistrationApi != null) {
	        l.activity.unregistrationApi.logout();
	    }
	    if (l.activity.accountApi != null) {
	        l.activity.accountApi.logout();
	    }

	    l.activity.setResult(Activity.RESULT_OK);
	    PushNotifier.clearAllNotifications(l.activity.getApplicationContext());

	    l.activity.finish();
	}

	@Override
	public void onFailure(ApiException e) {
	    DialogUtils.dismissDialogSafely(l.activity.progressDialog);
	    ToastUtils.showToast(l.activity.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG);
	}

	@Override
	public void onCancelled() {
	    DialogUtils.dismissDialogSafely(l.activity.progressDialog);
	}
}
