package ymst.android.sylalix;

import com.sylalix.social.api.MeRequest;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

/**
 * The callback on success/failure of getting user information.
 */
class UserInfoCallback extends ResponseCallback {

    final MultipleSharerActivity activity;

    UserInfoCallback(MultipleSharerActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * Stores MeRequest.getCurrentUser(), not the passed value. A null result leaves activity.me as it
     * was.
     */
    public void handleUserInfo(MeRequest savedValue) {
        if (savedValue != null)
            this.activity.me = MeRequest.getCurrentUser();
    }

    @Override
    public void onCancelled() {
    }

    /**
     * Failures are ignored, so me keeps its old value and RateAppPrompt keeps declining while it
     * is null.
     */
    @Override
    public void onFailure(ApiException e) {
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onSuccess(Object t) {
        handleUserInfo((MeRequest) t);
    }

}
