/*
 * Wraps the activity's otherUserCallback and passes every callback on to it. The wrapper adds the
 * loading view: it shows it on prepare and hides it on failure or cancel. Success is forwarded as
 * it is, and the loading view is left as it was.
 */
package ymst.android.sylalix;

import android.view.View;

import com.sylalix.social.api.MeRequest;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

class SocialAccountForwardCallback extends ResponseCallback {

    final SocialAccountActivity activity;

    SocialAccountForwardCallback(final SocialAccountActivity activity) {
        this.activity = activity;
    }

    public void forwardSuccess(final MeRequest response) {
        // The cast result is passed on unchanged, so otherUserCallback gets the same MeRequest.
        this.activity.otherUserCallback.onSuccess(response);
    }

    @Override
    public void onPrepare() {
        this.activity.otherUserCallback.onPrepare();
        this.activity.loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(final Object result) {
        this.forwardSuccess((MeRequest) result);
    }

    @Override
    public void onFailure(final ApiException exception) {
        this.activity.otherUserCallback.onFailure(exception);
        this.activity.loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onCancelled() {
        this.activity.otherUserCallback.onCancelled();
        this.activity.loadingView.setVisibility(View.GONE);
    }

    /**
     * The choice of a cached response on a connection error is also delegated, so the wrapper
     * behaves like the callback it wraps.
     */
    @Override
    public boolean needToReturnHttpResponseCachedOnConnectionError() {
        return this.activity.otherUserCallback.needToReturnHttpResponseCachedOnConnectionError();
    }

}
