package ymst.android.sylalix;

import android.app.Activity;
import android.view.View;

/**
 * Tells the caller to sign in to Facebook; a checked box keeps the tutorial from showing again.
 */
class FbLoginClickListener implements View.OnClickListener {
	FbLoginClickListener(SharerTutorialDialogActivity activity) {
		this.activity = activity;
	}

	final SharerTutorialDialogActivity activity;

	@Override
	public void onClick(View v) {
		activity.persistCheckedState(activity.checkBox, "show_sharer_tutorial_dialog");
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
}
