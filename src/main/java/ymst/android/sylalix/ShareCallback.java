package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.api.Accounts;
import com.sylalix.social.api.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.ToastUtils;

/**
 * The callback that closes the progress dialog and finishes sharing once the request ends.
 */
class ShareCallback extends ResponseCallback {

    final MultipleSharerActivity activity;

    ShareCallback(MultipleSharerActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Every outcome except onPrepare dismisses the progress dialog shown in onPrepare and finishes
     * sharing.
     */
    public void handleDone(Accounts savedValue) {
        DialogUtils.dismissDialogSafely(activity.progressDialog);
        activity.finishSharing();
    }

    @Override
    public void onCancelled() {
        DialogUtils.dismissDialogSafely(activity.progressDialog);
        // Cancel and failure refresh the Facebook session whatever the cause.
        activity.facebookSession.refreshSocialSession();
        activity.finishSharing();
    }

    @Override
    public void onFailure(ApiException e) {
        AppLog.logError(e);
        DialogUtils.dismissDialogSafely(activity.progressDialog);
        activity.facebookSession.refreshSocialSession();
        activity.finishSharing();
        // The toast uses the application context and is shown after finishSharing.
        ToastUtils.showToast(activity.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG);
    }

    @Override
    public void onPrepare() {
        DialogUtils.showDialogSafely(activity.progressDialog);
    }

    @Override
    public void onSuccess(Object t) {
        handleDone((Accounts) t);
    }

}
