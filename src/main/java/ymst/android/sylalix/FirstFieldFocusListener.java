/*
 * Scrolls Config to the name block when the name field gains focus, and saves the display name
 * when focus leaves the field.
 */
package ymst.android.sylalix;

import android.view.View;

class FirstFieldFocusListener implements View.OnFocusChangeListener {
    final Config activity;

    FirstFieldFocusListener(Config config) {
        activity = config;
    }

    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // getTop is measured from each view's parent, so the two tops are added; for example,
            // 300 + 40 scrolls to 340.
            int scrollY1 = activity.userInfoBlock.getTop()
                    + activity.nameBlock.getTop();
            activity.scrollToPosition(scrollY1);
        }
        else {
            activity.saveDisplayName();
        }
    }
}
