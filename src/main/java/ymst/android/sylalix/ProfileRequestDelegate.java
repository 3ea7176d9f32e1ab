/*
 * Wraps cachedCallback so the loading indicator is shown before onPrepare is forwarded and hidden
 * before success, failure or cancellation is forwarded. The wrapped callback therefore always runs
 * with the indicator already updated.
 */
package ymst.android.sylalix;

import com.sylalix.social.api.MeRequest;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

/**
 * Forwards every callback to the activity's cached callback and toggles the loading indicator.
 */
class ProfileRequestDelegate extends ResponseCallback {

    final SocialProfileActivity activity;

    ProfileRequestDelegate(final SocialProfileActivity activity) {
        this.activity = activity;
    }

    public void onResponse(final MeRequest response) {
        activity.hideLoading();
        // cachedCallback must be set on the activity before any response arrives.
        activity.cachedCallback.onSuccess(response);
    }

    @Override
    public boolean needToReturnHttpResponseCachedOnConnectionError() {
        // Uses the wrapped callback's answer, so the delegate never changes whether cached
        // responses are returned.
        return activity.cachedCallback
                .needToReturnHttpResponseCachedOnConnectionError();
    }

    @Override
    public void onCancelled() {
        activity.hideLoading();
        activity.cachedCallback.onCancelled();
    }

    @Override
    public void onFailure(final ApiException e) {
        activity.hideLoading();
        activity.cachedCallback.onFailure(e);
    }

    @Override
    public void onPrepare() {
        activity.showLoading();
        activity.cachedCallback.onPrepare();
    }

    @Override
    public void onSuccess(final Object response) {
        onResponse((MeRequest) response);
    }

}
