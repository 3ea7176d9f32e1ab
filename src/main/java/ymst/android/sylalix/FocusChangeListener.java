package ymst.android.sylalix;

import android.view.View;
import android.view.WindowManager;

/**
 * Shows the soft keyboard while the message field has the focus.
 */
class FocusChangeListener implements View.OnFocusChangeListener {
	FocusChangeListener(SharerDialogActivity activity) {
		this.activity = activity;
	}

	final SharerDialogActivity activity;

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}
}
