/*
 * Shows a short no-connection toast; ConnectionCheckRunnable posts it through the activity's
 * handler when twitterAuth.authorize returns false.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import ymst.android.sylalix.util.ToastUtils;

class NoConnectionRunnable implements Runnable {
	final ConnectionCheckRunnable owner;

	NoConnectionRunnable(ConnectionCheckRunnable owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		ToastUtils.showToast(owner.activity.getApplicationContext(), R.string.sharer_error_noconnection, Toast.LENGTH_SHORT);
	}
}
