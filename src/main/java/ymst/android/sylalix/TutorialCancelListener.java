/*
 * Saves the check box's state under the tutorial preference key, then ends the dialog screen with
 * RESULT_CANCELED.
 */
package ymst.android.sylalix;

import android.app.Activity;
import android.view.View;

/**
 * Closes the tutorial; a checked box keeps it from showing again.
 */
class TutorialCancelListener implements View.OnClickListener {
	TutorialCancelListener(SharerTutorialDialogActivity activity) {
		this.activity = activity;
	}

	final SharerTutorialDialogActivity activity;

	@Override
	public void onClick(View v) {
		// Runs before finish, so the screen is still open while the state is written.
		activity.persistCheckedState(activity.checkBox, "show_sharer_tutorial_dialog");
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}
