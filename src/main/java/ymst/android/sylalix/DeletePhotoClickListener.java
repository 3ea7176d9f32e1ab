/*
 * Click handler that asks the user to confirm deleting the photo. It builds an alert dialog whose
 * positive button goes to DeletePhotoConfirmListener and whose negative button goes to
 * DeletePhotoCancelListener, and then hides the overflow menu.
 */
package ymst.android.sylalix;

import android.app.AlertDialog;
import android.view.View;

class DeletePhotoClickListener implements View.OnClickListener {
	
	final OverflowMenuActivity activity;
	
	DeletePhotoClickListener(OverflowMenuActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(View view) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.social_shared_photo_dialog_delete_photo_title));
		builder.setMessage(activity.getString(R.string.social_shared_photo_dialog_delete_photo_message));
		builder.setPositiveButton(activity.getString(R.string.social_shared_photo_dialog_delete_photo_button_ok),
				new DeletePhotoConfirmListener(this));
		builder.setNegativeButton(activity.getString(R.string.social_shared_photo_dialog_delete_photo_button_cancel),
				new DeletePhotoCancelListener(this));
		// Cancelable, so the back key closes the dialog without calling either button listener,
		// and the activity stays open.
		builder.setCancelable(true);
		builder.create().show();
		// The menu is hidden only after the dialog is shown; the dialog stays on screen.
		activity.setMenuVisible(false);
	}
}
