/*
 * Negative-button listener of the delete dialog; it finishes the overflow menu activity and does
 * nothing else.
 */
package ymst.android.sylalix;

import android.content.DialogInterface;

class DeletePhotoCancelListener implements DialogInterface.OnClickListener {

	final DeletePhotoClickListener owner;

	DeletePhotoCancelListener(DeletePhotoClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		owner.activity.finish();
	}

}
