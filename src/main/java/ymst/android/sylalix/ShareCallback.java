package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.api.Accounts;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.ToastUtils;

/**
 * The callback that closes the progress dialog and refreshes the Facebook views once the request
 * ends.
 */
class ShareCallback extends ResponseCallback {

    final MultipleSharerActivity activity;

    ShareCallback(MultipleSharerActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Every outcome except onPrepare dismisses the progress dialog shown in onPrepare and refreshes
     * the Facebook views.
     */
    public void handleDone(Accounts savedValue) {
        DialogUtils.dismissDialogSafely(activity.loadingDialog);
        activity.activateFacebookViews();
    }

    @Override
    public void onCancelled() {
        DialogUtils.dismissDialogSafely(activity.loadingDialog);
        // Cancel and failure log the Facebook session out whatever the cause.
        activity.facebookSession.logout();
        activity.activateFacebookViews();
    }

    @Override
    public void onFailure(ApiException e) {
        AppLog.logError(e);
        DialogUtils.dismissDialogSafely(activity.loadingDialog);
        activity.facebookSession.logout();
        activity.activateFacebookViews();
        // The toast uses the application context and is shown after activateFacebookViews.
        ToastUtils.showToast(activity.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG);
    }

    @Override
    public void onPrepare() {
        DialogUtils.showDialogSafely(activity.loadingDialog);
    }

    @Override
    public void onSuccess(Object t) {
        handleDone((Accounts) t);
    }

}
