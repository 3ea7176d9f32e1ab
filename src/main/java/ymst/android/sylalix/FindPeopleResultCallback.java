/*
 * Handles the Twitter friend lookup for SocialFindPeopleActivity, showing its loadingView while
 * the request runs and hiding it on every outcome. A successful Accounts result is never read;
 * after AppLog is flushed, the Twitter friend search opens through openFindFromTwitter. A failure
 * is logged, logs twitterHelper out and shows the error message as a long toast.
 */
package ymst.android.sylalix;

import android.view.View;
import android.widget.Toast;

import com.sylalix.social.api.Accounts;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;
import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.ToastUtils;

class FindPeopleResultCallback extends ResponseCallback
{
    final SocialFindPeopleActivity activity;
    FindPeopleResultCallback(final SocialFindPeopleActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onPrepare()
    {
        this.activity.loadingView.setVisibility(View.VISIBLE);
    }
    @Override
    public void onCancelled()
    {
        // Cancel and failure both log twitterHelper out, so the next attempt starts over.
        this.activity.loadingView.setVisibility(View.GONE);
        this.activity.twitterHelper.logout();
    }
    @Override
    public void onSuccess(Object result)
    {
        // The cast accepts only Accounts or null, and onLoadSuccess does not use the value.
        onLoadSuccess((Accounts) result);
    }
    public void onLoadSuccess(Accounts result)
    {
        AppLog.flush();
        this.activity.loadingView.setVisibility(View.GONE);
        
        this.activity.openFindFromTwitter();
    }
    @Override
    public void onFailure(ApiException error)
    {
        AppLog.logError(error);
        this.activity.loadingView.setVisibility(View.GONE);
        this.activity.twitterHelper.logout();
        ToastUtils.showToast(this.activity.getApplicationContext(), error.getLocalizedMessage(), Toast.LENGTH_LONG);
    }
}
