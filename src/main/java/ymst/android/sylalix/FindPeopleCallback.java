/*
 * Carries a find-people request for SocialFindPeopleActivity through its stages. onPrepare shows
 * the activity's progressDialog by posting a ShowProgressRunnable to the activity's handler, while
 * cancel, success and failure dismiss it directly. A successful Accounts result is never read: its
 * arrival alone opens the Facebook friend search through openFindFromFacebook. A failure shows the
 * error message as a long toast.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.api.Accounts;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;
import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.ToastUtils;

class FindPeopleCallback extends ResponseCallback
{
    final SocialFindPeopleActivity activity;
    FindPeopleCallback(final SocialFindPeopleActivity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onPrepare()
    {
        this.activity.handler.post(new ShowProgressRunnable(this));
    }
    @Override
    public void onCancelled()
    {
        DialogUtils.dismissDialogSafely(this.activity.progressDialog);
    }
    @Override
    public void onSuccess(Object result)
    {
        onLoaded((Accounts) result);
    }
    public void onLoaded(Accounts result)
    {
        DialogUtils.dismissDialogSafely(this.activity.progressDialog);
        // launch friends
        this.activity.openFindFromFacebook();
    }
    @Override
    public void onFailure(ApiException error)
    {
        DialogUtils.dismissDialogSafely(this.activity.progressDialog);
        ToastUtils.showToast(this.activity.getApplicationContext(), error.getLocalizedMessage(), Toast.LENGTH_LONG);
    }
}
