package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.api.Relationships;
import com.sylalix.social.api.request.ResponseCallback;
import com.sylalix.social.error.ApiException;

import ymst.android.sylalix.util.ToastUtils;

/**
 * Completion callback for the follow-friends request. Success and failure both send message 105 to
 * the activity's handler, so the follow branch counts as finished either way and the flow can
 * still leave the screen; failure also toasts the error. Cancellation and onPrepare do nothing, so
 * a cancelled request sends no 105.
 */
class FollowCallback2 extends ResponseCallback {

    final SocialCreateAccountActivity activity;

    FollowCallback2(SocialCreateAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancelled() {
    }

    @Override
    public void onFailure(ApiException e) {
        activity.handler.sendEmptyMessage(105);
        ToastUtils.showToast(activity.getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG);
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onSuccess(Object response) {
        onFollowComplete((Relationships) response);
    }

    public void onFollowComplete(Relationships response) {
        activity.handler.sendEmptyMessage(105);
    }
}
