/*
 * Closes the camera screen when the dialog button is pressed, skipping the call if the screen is
 * already finishing.
 */
package ymst.android.sylalix;

import android.content.DialogInterface;

class FinishDialogClickListener implements DialogInterface.OnClickListener {
	FinishDialogClickListener(TakePictureMain main) {
		this.main = main;
	}
	final TakePictureMain main;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (!main.isFinishing()) {
            main.finish();
        }
    }
}
