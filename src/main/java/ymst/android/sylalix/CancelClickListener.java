package ymst.android.sylalix;

import android.app.Activity;
import android.view.View;

/**
 * Closes a dialog screen (unregistration, sharer text) without sending anything.
 */
class CancelClickListener implements View.OnClickListener {
	CancelClickListener(Activity activity) {
		this.activity = activity;
	}

	final Activity activity;

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
