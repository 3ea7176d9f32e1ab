/*
 * Completion callback whose success and failure both send message 104 to the activity's handler.
 * This marks the publish branch done for PublishFlowHandler even when the request fails, and
 * failure also toasts the error. Cancellation and onPrepare do nothing, so a cancelled request
 * sends no 104.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import ymst.android.sylalix.util.ToastUtils;

class PublishConnectCallback extends ResponseCallback {

    final SocialCreateAccountActivity activity;

    PublishConnectCallback(SocialCreateAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onFailure(ApiException e) {
        activity.handler.sendEmptyMessage(104);
        ToastUtils.showToast(activity.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG);
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onSuccess(Object response) {
        onPublishConnected((Void) response);
    }

    public void onPublishConnected(Void response) {
        activity.handler.sendEmptyMessage(104);
    }
}
