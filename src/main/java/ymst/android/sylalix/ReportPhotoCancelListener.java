/*
 * Negative-button listener of the report dialog. It dismisses the activity's dialog through
 * DialogUtils.dismissDialogSafely and then finishes the activity.
 */
package ymst.android.sylalix;

import android.content.DialogInterface;
import ymst.android.sylalix.util.DialogUtils;

class ReportPhotoCancelListener implements DialogInterface.OnClickListener {

	final ReportPhotoClickListener owner;

	ReportPhotoCancelListener(ReportPhotoClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		DialogUtils.dismissDialogSafely(owner.activity.dialog);
		owner.activity.finish();
	}

}
