/*
 * Runnable that shows the Twitter authentication failure message as a short toast through the
 * activity's application context.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import ymst.android.sylalix.util.ToastUtils;

class TwitterAuthFailedToastRunnable implements Runnable {

    private final SocialFindPeopleActivity activity;
    TwitterAuthFailedToastRunnable(
            SocialFindPeopleActivity activity) {
		this.activity = activity;
	}

	public void run() {
		ToastUtils.showToast(activity.getApplicationContext(), R.string.sharer_error_twitter_auth_failed, Toast.LENGTH_SHORT);
	}
}
