/*
 * Runnable that shows the sharer_error_twitter_auth_failed string as a short toast through the
 * settings activity's application context.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import ymst.android.sylalix.util.ToastUtils;

class TwitterAuthFailedToast implements Runnable {
    final SocialServicesSettingsActivity activity;

    TwitterAuthFailedToast(SocialServicesSettingsActivity socialServicesSettingsActivity) {
        this.activity = socialServicesSettingsActivity;
    }

    @Override
    public void run() {
        ToastUtils.showToast(this.activity.getApplicationContext(), R.string.sharer_error_twitter_auth_failed, Toast.LENGTH_SHORT);
    }
}
