/*
 * Reads the dialog screen's message field at click time and returns its text as the activity
 * result.
 */
package ymst.android.sylalix;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Hands the typed text back to the caller under the extra it was given in, and closes the dialog.
 */
class OkClickListener implements View.OnClickListener {
	OkClickListener(SharerDialogActivity activity) {
		this.activity = activity;
	}

	final SharerDialogActivity activity;

	@Override
	public void onClick(View v) {
		Intent data = new Intent();
		// The caller reads the text back from the intent under this extra key.
		data.putExtra("dialog_activity_text", activity.messageField.getText().toString());
		// The result is set before finish, so the caller receives RESULT_OK with this intent.
		activity.setResult(Activity.RESULT_OK, data);
		activity.finish();
	}
}
