/*
 * Runnable that shows the sharer_error_noconnection string as a short toast, using the application
 * context of the settings activity it was built with.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import ymst.android.sylalix.util.ToastUtils;

class NoConnectionToast2 implements Runnable {
    final SocialServicesSettingsActivity activity;

    NoConnectionToast2(SocialServicesSettingsActivity socialServicesSettingsActivity) {
        this.activity = socialServicesSettingsActivity;
    }

    @Override
    public void run() {
        ToastUtils.showToast(this.activity.getApplicationContext(), R.string.sharer_error_noconnection, Toast.LENGTH_SHORT);
    }
}
