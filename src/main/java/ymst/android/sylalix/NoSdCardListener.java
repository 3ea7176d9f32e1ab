/*
 * One dialog button handler that ends the screen it was built with, whatever the button index
 * passed in.
 */
package ymst.android.sylalix;

import android.content.DialogInterface;

/**
 * Button of the no-SD-card dialog: without storage the screen can't work, so it finishes.
 */
class NoSdCardListener implements DialogInterface.OnClickListener {
    final BaseActivity activity;

    NoSdCardListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
