/*
 * Response callback for creating a profile board from the photo. onPrepare shows the loading
 * dialog. Success dismisses it and opens the user's own profile, while cancellation dismisses it
 * and finishes the activity.
 */
package ymst.android.sylalix;

import android.widget.Toast;
import com.sylalix.social.api.ProfileBoard;
import com.sylalix.social.api.ProfileBoardError;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;
import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.ToastUtils;

class ShareCallback2 extends ResponseCallback {

	final ShareClickListener owner;

	ShareCallback2(ShareClickListener owner) {
		this.owner = owner;
	}

	public void onUploadDone(ProfileBoard result) {
		DialogUtils.dismissDialogSafely(owner.activity.dialog);
		owner.activity.openOwnProfile();
	}

	@Override
	public void onCancelled() {
		DialogUtils.dismissDialogSafely(owner.activity.dialog);
		owner.activity.finish();
	}

	@Override
	public void onFailure(ApiException error) {
		// Failure always dismisses the dialog, finishes the activity and toasts the message. An
		// HTTP error response named RESOURCE_ALREADY_REGISTERED or RESOURCE_COUNT_LIMIT_EXCEEDED
		// then also opens the own profile. Names that fromName maps to null take no further step.
		DialogUtils.dismissDialogSafely(owner.activity.dialog);
		owner.activity.finish();
		ToastUtils.showToast(owner.activity.getApplicationContext(), error.getLocalizedMessage(), Toast.LENGTH_LONG);
		switch (error.getErrorType()) {
		case HTTP_ERROR_RESPONSE:
			ProfileBoardError error2 = ProfileBoardError.fromName(error.getErrorName());
			if (error2 != null) {
				switch (error2) {
				case RESOURCE_ALREADY_REGISTERED:
				case RESOURCE_COUNT_LIMIT_EXCEEDED:
					owner.activity.openOwnProfile();
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onPrepare() {
		owner.activity.showLoadingDialog();
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onSuccess(Object result) {
		// The cast assumes a ProfileBoard result; any other type throws ClassCastException.
		onUploadDone((ProfileBoard) result);
	}
}
