/*
 * Click listener that hides the overflow menu of the given OverflowMenuActivity on any click of
 * its view.
 */
package ymst.android.sylalix;

import android.view.View;

class OverflowMenuListener implements View.OnClickListener {

    final OverflowMenuActivity activity;

    OverflowMenuListener(OverflowMenuActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.hideMenu();
    }
}
