package ymst.android.sylalix;

import android.view.View;

/**
 * Closes the unregistration dialog without sending anything.
 */
class CancelClickListener implements View.OnClickListener {
	CancelClickListener(SocialUnregistrationDialogActivity activity) {
		this.activity = activity;
	}

	final SocialUnregistrationDialogActivity activity;

	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
