package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.sdk.social.api.error.ApiException;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.ToastUtils;

/**
 * On success, flushes the log and then connects the Twitter account by id and screen name.
 */
class TwitterLoadCallback extends ResponseCallback {

    final SocialCreateAccountWithTwitterActivity activity;

    TwitterLoadCallback(SocialCreateAccountWithTwitterActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancelled() {
        DialogUtils.dismissDialogSafely(activity.progressDialog);
    }

    @Override
    public void onFailure(ApiException e) {
        DialogUtils.dismissDialogSafely(activity.progressDialog);
        ToastUtils.showToast(activity.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG);
    }

    @Override
    public void onPrepare() {
        DialogUtils.showDialogSafely(activity.progressDialog);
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
        // The progress dialog is not dismissed here on success; the connect step continues the
        // flow.
        activity.connectTwitterAccount(activity.twitterUser.getId(), activity.twitterUser.getScreenName());
    }

}
