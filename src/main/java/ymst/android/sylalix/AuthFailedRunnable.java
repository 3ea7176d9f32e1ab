/*
 * Shows a short toast saying Twitter authorization failed; ConnectionCheckRunnable posts it
 * through the activity's handler when authorize throws TwitterException.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import ymst.android.sylalix.util.ToastUtils;

class AuthFailedRunnable implements Runnable {
	final ConnectionCheckRunnable owner;

	AuthFailedRunnable(ConnectionCheckRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		ToastUtils.showToast(owner.activity.getApplicationContext(), R.string.sharer_error_twitter_auth_failed,
				Toast.LENGTH_SHORT);
	}
}
