/*
 * Carries an account-creation request for SocialCreateAccountWithTwitterActivity through its
 * stages, showing its waitingDialog on prepare and dismissing it on every other outcome. A success
 * carries no value and goes on to completeTwitterLogin with the token pair held in the activity's
 * twitterAuth. A failure shows the error message as a long toast.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;
import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.ToastUtils;

class CreateAccountCallback extends ResponseCallback
{
    final SocialCreateAccountWithTwitterActivity activity;
    
    CreateAccountCallback(final SocialCreateAccountWithTwitterActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onPrepare()
    {
        DialogUtils.showDialogSafely(this.activity.waitingDialog);
    }
    @Override
    public void onCancelled()
    {
        DialogUtils.dismissDialogSafely(this.activity.waitingDialog);
    }
    
    @Override
    public void onSuccess(Object result)
    {
        // Only null passes a cast to Void, so this request is expected to deliver no value.
        onCreated((Void) result);
    }

    public void onCreated(Void result)
    {
        DialogUtils.dismissDialogSafely(this.activity.waitingDialog);

        // The token and secret are read from twitterAuth when the response arrives, not when the
        // request was made.
        this.activity.completeTwitterLogin(this.activity.twitterAuth.getAccessToken(),
                this.activity.twitterAuth.getTokenSecret());
    }
    
    @Override
    public void onFailure(ApiException error)
    {
        DialogUtils.dismissDialogSafely(this.activity.waitingDialog);
        ToastUtils.showToast(this.activity.getApplicationContext(), error.getLocalizedMessage(), Toast.LENGTH_LONG);
    }
}
