/*
 * Handles loading the account page into SocialAccountActivity. onPrepare shows the find-people
 * view only when the callback was built with showProgress. Success, failure and cancel each hide
 * the loading and find-people views, end the pull-to-refresh and set canLoad. Success also hands
 * the response to the adapter; failure logs the error and shows it as a toast.
 */
package ymst.android.sylalix;

import android.view.View;
import android.widget.Toast;

import com.sylalix.social.api.MeRequest;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.ToastUtils;

class SocialAccountLoadCallback extends ResponseCallback {

    final SocialAccountActivity activity;
    /**
     * Decides only whether onPrepare shows the find-people view.
     */
    final boolean showProgress;

    SocialAccountLoadCallback(final SocialAccountActivity activity, final boolean showProgress) {
        this.activity = activity;
        this.showProgress = showProgress;
    }

    public void handleLoadedPage(final MeRequest response) {
        this.activity.loadingView.setVisibility(View.GONE);
        this.activity.setFindPeopleVisible(false);

        this.activity.gridView.onRefreshComplete();
        // canLoad is reset on every outcome, so no ending of a load leaves it false.
        this.activity.canLoad = true;

        // A null response keeps the old data but still notifies the adapter. scrolledToTop is set
        // only when new data arrives.
        if (response != null) {
            this.activity.scrolledToTop = true;
            this.activity.adapter.setData(response);
        }
        this.activity.adapter.notifyDataSetChanged();
    }

    @Override
    public void onPrepare() {
        this.activity.setFindPeopleVisible(this.showProgress);
    }

    @Override
    public void onSuccess(final Object response) {
        this.handleLoadedPage((MeRequest) response);
    }

    @Override
    public void onFailure(final ApiException exception) {
        this.activity.loadingView.setVisibility(View.GONE);
        this.activity.setFindPeopleVisible(false);

        this.activity.gridView.onRefreshComplete();
        this.activity.canLoad = true;

        AppLog.logError(exception);
        // The toast repeats the exception's localized message, shown for a long duration.
        ToastUtils.showToast(this.activity.getApplicationContext(), exception.getLocalizedMessage(), Toast.LENGTH_LONG);
    }

    @Override
    public void onCancelled() {
        this.activity.loadingView.setVisibility(View.GONE);
        this.activity.setFindPeopleVisible(false);

        this.activity.gridView.onRefreshComplete();
        this.activity.canLoad = true;
    }

}
