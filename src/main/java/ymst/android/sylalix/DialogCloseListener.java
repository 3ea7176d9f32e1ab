/*
 * Click listener that finishes the given OneTimeDialogActivity on any click of the view it is
 * attached to.
 */
package ymst.android.sylalix;

import android.view.View;

class DialogCloseListener implements View.OnClickListener {

    final OneTimeDialogActivity activity;

    DialogCloseListener(OneTimeDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }

}
