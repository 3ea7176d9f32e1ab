/*
 * Carries an account check for SocialCreateAccountWithTwitterActivity through its stages. The
 * activity's waitingDialog is shown in onPrepare and dismissed on cancel, success or failure. On
 * success the result is cast to MeRequest and passed to onAccountConfirmed, which opens
 * SocialConfigureActivity and finishes the current activity. On failure the error's localized
 * message is shown as a long toast.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.widget.Toast;

import com.sylalix.social.api.MeRequest;
import com.sylalix.social.error.ApiException;
import com.sylalix.social.api.request.ResponseCallback;
import ymst.android.sylalix.util.DialogUtils;
import ymst.android.sylalix.util.ToastUtils;

class ConfigureAccountCallback extends ResponseCallback
{
    final SocialCreateAccountWithTwitterActivity activity;
    
    ConfigureAccountCallback(final SocialCreateAccountWithTwitterActivity activity)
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
        // The cast accepts only a MeRequest or null; any other result type throws
        // ClassCastException here.
        onAccountConfirmed((MeRequest) result);
    }

    public void onAccountConfirmed(MeRequest account)
    {
        DialogUtils.dismissDialogSafely(this.activity.waitingDialog);

        final Intent nextIntent = new Intent(activity, SocialConfigureActivity.class);
        activity.startActivity(nextIntent);
        // Finishing after starting the next activity takes the account screen off the back stack,
        // so Back does not lead to it.
        activity.finish();
    }
    
    @Override
    public void onFailure(ApiException error)
    {
        DialogUtils.dismissDialogSafely(this.activity.waitingDialog);
        ToastUtils.showToast(this.activity.getApplicationContext(), error.getLocalizedMessage(), Toast.LENGTH_LONG);
    }
}
