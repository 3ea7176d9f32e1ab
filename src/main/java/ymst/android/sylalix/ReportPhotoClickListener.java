/*
 * Click handler that asks the user to confirm reporting the photo as inappropriate. The alert's
 * positive button goes to ReportPhotoConfirmListener and its negative button to
 * ReportPhotoCancelListener. The overflow menu is hidden once the dialog is shown.
 */
package ymst.android.sylalix;

import android.app.AlertDialog;
import android.view.View;

class ReportPhotoClickListener implements View.OnClickListener {
	
	final OverflowMenuActivity activity;
	
	ReportPhotoClickListener(OverflowMenuActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.social_shared_photo_dialog_inappropriate_photo_title));
		builder.setMessage(activity.getString(R.string.social_shared_photo_dialog_inappropriate_photo_message));
		builder.setPositiveButton(activity.getString(R.string.social_shared_photo_dialog_inappropriate_photo_button_ok),
				new ReportPhotoConfirmListener(this));
		builder.setNegativeButton(activity.getString(R.string.social_shared_photo_dialog_inappropriate_photo_button_cancel),
				new ReportPhotoCancelListener(this));
		// Cancelable, so the back key closes the dialog without calling either listener, and the
		// activity stays open.
		builder.setCancelable(true);
		builder.create().show();
		activity.setMenuVisible(false);
	}
}
