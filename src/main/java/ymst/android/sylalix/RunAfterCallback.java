/*
 * Response callback that dismisses the activity's loading dialog and runs the given Runnable on
 * success, cancel and failure alike. Cancel and failure also log the Twitter session out before
 * the Runnable runs, and failure logs the error and then shows its localized message in a long
 * toast.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.api.Accounts;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.ToastUtils;

/**
 * Callback to execute given runnable after operation.
 */
class RunAfterCallback extends ResponseCallback {

    final MultipleSharerActivity activity;
    final Runnable callback;

    RunAfterCallback(MultipleSharerActivity activity, Runnable callback) {
        super();
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * The Accounts result is not read; only the dialog and the Runnable matter.
     */
    public void handleResult(Accounts result) {
        DialogUtils.dismissDialogSafely(activity.loadingDialog);
        this.callback.run();
    }

    @Override
    public void onCancelled() {
        DialogUtils.dismissDialogSafely(activity.loadingDialog);
        this.activity.twitterSession.logout();
        this.callback.run();
    }

    @Override
    public void onFailure(final ApiException e) {
        AppLog.logError(e);
        DialogUtils.dismissDialogSafely(activity.loadingDialog);
        this.activity.twitterSession.logout();
        this.callback.run();
        // The toast is shown only after the Runnable has returned.
        ToastUtils.showToast(this.activity.getApplicationContext(), e.getLocalizedMessage(),
                Toast.LENGTH_LONG);
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onSuccess(Object t) {
        handleResult((Accounts) t);
    }

}
