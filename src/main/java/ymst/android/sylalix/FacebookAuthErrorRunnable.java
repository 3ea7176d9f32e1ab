/*
 * Shows the short toast for failed Facebook authorization. It reaches the application context
 * through the activity held by the FacebookAuthCheckRunnable that posted it.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import ymst.android.sylalix.util.ToastUtils;

class FacebookAuthErrorRunnable implements Runnable
{
    final FacebookAuthCheckRunnable check;
    FacebookAuthErrorRunnable(final FacebookAuthCheckRunnable check)
    {
        this.check = check;
    }
    
    @Override
    public void run()
    {
        ToastUtils.showToast(this.check.activity.getApplicationContext(), R.string.sharer_error_facebook_auth_failed, Toast.LENGTH_SHORT);
    }
}
