/*
 * Handles the outcome of the upload request. Success cancels and dismisses the posting dialog,
 * then calls openShareFinished. An HTTP error named INVALID_FILE_REGISTER_KEY restarts through
 * uploadFile; any other failure shows a long toast, closes the posting dialog, and for provider
 * errors logs out the matching session.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.api.PhotoCollection;
import com.sylalix.social.api.SocialProvider2;
import com.sylalix.social.error.ApiErrorType;
import com.sylalix.social.error.ApiErrorWithProvider;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.BadRequestError;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.ToastUtils;

/**
 * The callback to handle success/error of the request to the server to upload the image file.
 */
class UploadCallback extends ResponseCallback {

    final MultipleSharerActivity activity;

    UploadCallback(MultipleSharerActivity activity) {
        super();
        this.activity = activity;
    }

    public void handleUploaded(PhotoCollection savedValue) {
        AppLog.flush();
        // The waiting dialog is cancelled and dismissed before openShareFinished runs.
        DialogUtils.cancelDialogSafely(this.activity.postingDialog);
        DialogUtils.dismissDialogSafely(this.activity.postingDialog);
        this.activity.openShareFinished();
    }

    @Override
    public void onCancelled() {
        AppLog.flush();
        DialogUtils.cancelDialogSafely(this.activity.postingDialog);
        DialogUtils.dismissDialogSafely(this.activity.loadingDialog);
    }

    @Override
    public void onFailure(ApiException e) {
        AppLog.logError(e);
        // Only HTTP error responses are checked for the retry case; the error name is compared
        // with the constant's toString ignoring case, and a match calls uploadFile and returns,
        // leaving the posting dialog open.
        if (e.getErrorType() == ApiErrorType.HTTP_ERROR_RESPONSE) {
            String errorMessage = e.getErrorName();

            if (BadRequestError.INVALID_FILE_REGISTER_KEY.toString().equalsIgnoreCase(errorMessage)) {
                this.activity.uploadFile();
                return;
            }
        }
        // Past the retry check every failure ends this attempt: the toast comes first, then the
        // posting dialog is cancelled and dismissed.
        ToastUtils.showToast(this.activity.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG);
        DialogUtils.cancelDialogSafely(this.activity.postingDialog);
        DialogUtils.dismissDialogSafely(this.activity.postingDialog);
        // Provider errors: Facebook logs out its session, and Twitter logs out and refreshes the
        // screen. Other providers get only the toast.
        if (e instanceof ApiErrorWithProvider) {
            ApiErrorWithProvider eWithProvider = (ApiErrorWithProvider) e;
            SocialProvider2 provider = eWithProvider.getAccountProvider();
            switch (provider) {
                case FACEBOOK:
                    this.activity.facebookSession.logout();
                    break;
                case TWITTER:
                    this.activity.twitterSession.logout();
                    this.activity.activateTwitterViewsFromToken();
                    break;
                default:
            }
        }
    }

    @Override
    public void onPrepare() {
        AppLog.flush();
    }

    @Override
    public void onSuccess(Object t) {
        handleUploaded((PhotoCollection) t);
    }

}
