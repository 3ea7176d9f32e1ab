/*
 * Dialog listener that opens the address-book search in SocialFindPeopleActivity; the which
 * argument is ignored, so any dialog button it is attached to does the same.
 */
package ymst.android.sylalix;

import android.content.DialogInterface;

class FindPeopleDialogClickListener implements android.content.DialogInterface.OnClickListener {
    final SocialFindPeopleActivity activity;
    FindPeopleDialogClickListener(
        SocialFindPeopleActivity activity) {
		this.activity = activity;
	}

	public void onClick(DialogInterface dialog, int which) {
		activity.openFindFromAddressBook();
	}
}
