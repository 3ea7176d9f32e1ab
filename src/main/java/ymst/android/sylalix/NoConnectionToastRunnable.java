/*
 * Runnable that shows the no-connection message as a short toast through the activity's
 * application context.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import ymst.android.sylalix.util.ToastUtils;

class NoConnectionToastRunnable implements Runnable {
    private final SocialFindPeopleActivity activity;
    NoConnectionToastRunnable(
        final SocialFindPeopleActivity activity) {
		this.activity = activity;
	}

	public void run() {
		ToastUtils.showToast(activity.getApplicationContext(), R.string.sharer_error_noconnection, Toast.LENGTH_SHORT);
	}
}
