/*
 * Dialog button handler that only records the ConfirmationDialogButton-Return event through the
 * activity's logEvent and does nothing else.
 */
package ymst.android.sylalix;

import android.content.DialogInterface;

class ReturnDialogClickListener implements DialogInterface.OnClickListener {
	final SocialConfigureActivity activity;

	ReturnDialogClickListener(SocialConfigureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.logEvent("ConfirmationDialogButton-Return");
	}
}
