package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.ToastUtils;

/**
 * On success, flushes the log and then loads the current user.
 */
class TwitterLoadCallback extends ResponseCallback {

    final SocialCreateAccountWithTwitterActivity activity;

    TwitterLoadCallback(SocialCreateAccountWithTwitterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancelled() {
        DialogUtils.dismissDialogSafely(activity.waitingDialog);
    }

    @Override
    public void onFailure(ApiException e) {
        DialogUtils.dismissDialogSafely(activity.waitingDialog);
        ToastUtils.showToast(activity.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG);
    }

    @Override
    public void onPrepare() {
        DialogUtils.showDialogSafely(activity.waitingDialog);
    }

    @Override
    public void onSuccess(Object response) {
        onTwitterAccountLoaded((Void) response);
    }

    /**
     * The Void argument is unused.
     */
    public void onTwitterAccountLoaded(Void accounts) {
        AppLog.flush();
        // The progress dialog is not dismissed here on success; the user load continues the
        // flow.
        activity.loadCurrentUser();
    }

}
