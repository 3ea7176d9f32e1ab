/*
 * Response callback for saving from the photo editor. The loading view is shown on prepare and
 * hidden on every outcome; success opens the user's own profile.
 */
package ymst.android.sylalix;

import android.view.View;
import android.widget.Toast;
import com.sylalix.social.api.ProfileBoard;
import com.sylalix.social.api.ProfileBoardError;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;
import ymst.android.sylalix.util.ToastUtils;

class EditorSaveCallback extends ResponseCallback {

	final PhotoEditorActivity activity;

	EditorSaveCallback(PhotoEditorActivity activity) {
		this.activity = activity;
	}

	public void onSaveDone(ProfileBoard result) {
		activity.loadingView.setVisibility(View.GONE);
		activity.openOwnProfile();
	}

	@Override
	public void onCancelled() {
		activity.loadingView.setVisibility(View.GONE);
	}

	@Override
	public void onFailure(ApiException error) {
		activity.loadingView.setVisibility(View.GONE);
		// After the toast, an HTTP error response whose name maps to RESOURCE_ALREADY_REGISTERED
		// or RESOURCE_COUNT_LIMIT_EXCEEDED still opens the own profile. Other error types, other
		// names, and names that fromName maps to null leave the editor open.
		ToastUtils.showToast(activity.getApplicationContext(), error.getLocalizedMessage(), Toast.LENGTH_LONG);
		switch (error.getErrorType()) {
		case HTTP_ERROR_RESPONSE:
			ProfileBoardError error2 = ProfileBoardError.fromName(error.getErrorName());
			if (error2 != null) {
				switch (error2) {
				case RESOURCE_ALREADY_REGISTERED:
				case RESOURCE_COUNT_LIMIT_EXCEEDED:
					activity.openOwnProfile();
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
		activity.loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void onSuccess(Object result) {
		// The cast assumes a ProfileBoard result; any other type throws ClassCastException.
		onSaveDone((ProfileBoard) result);
	}
}
