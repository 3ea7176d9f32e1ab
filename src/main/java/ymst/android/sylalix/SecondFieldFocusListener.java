/*
 * Scrolls Config to the location block when the location field gains focus, and saves the location
 * when focus leaves the field.
 */
package ymst.android.sylalix;

import android.view.View;

class SecondFieldFocusListener implements View.OnFocusChangeListener {
    final Config activity;

    SecondFieldFocusListener(Config config) {
        activity = config;
    }

    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // getTop is measured from each view's parent, so the two tops are added; for example,
            // 300 + 120 scrolls to 420.
            int scrollY1 = activity.userInfoBlock.getTop()
                    + activity.locationBlock.getTop();
            activity.scrollToPosition(scrollY1);
        }
        else {
            activity.saveLocation();
        }
    }
}
