/*
 * Dialog button listener that finishes the given FxBaseActivity whichever button was pressed,
 * since the which argument is ignored.
 */
package ymst.android.sylalix;

import android.content.DialogInterface;

class FinishOnClickListener implements DialogInterface.OnClickListener {

    final FxBaseActivity activity;

    FinishOnClickListener(FxBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.finish();
    }
}
