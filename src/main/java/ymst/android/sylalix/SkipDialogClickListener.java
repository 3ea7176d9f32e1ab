/*
 * Dialog button handler that first records the ConfirmationDialogButton-Skip event through
 * logEvent and then opens the timeline.
 */
package ymst.android.sylalix;

import android.content.DialogInterface;

class SkipDialogClickListener implements DialogInterface.OnClickListener {
	final SocialConfigureActivity activity;

	SkipDialogClickListener(SocialConfigureActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		activity.logEvent("ConfirmationDialogButton-Skip");
		activity.openTimeline();
	}
}
