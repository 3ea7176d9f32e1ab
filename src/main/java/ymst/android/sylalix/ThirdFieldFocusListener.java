/*
 * Scrolls Config to the bio block when the bio field gains focus, and saves the bio when focus
 * leaves the field.
 */
package ymst.android.sylalix;

import android.view.View;

class ThirdFieldFocusListener implements View.OnFocusChangeListener {
    final Config activity;

    ThirdFieldFocusListener(Config config) {
        activity = config;
    }

    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            // getTop is measured from each view's parent, so the two tops are added; for example,
            // 300 + 200 scrolls to 500.
            int scrollY1 = activity.userInfoBlock.getTop()
                    + activity.bioBlock.getTop();
            activity.scrollToPosition(scrollY1);
        }
        else {
            activity.saveBio();
        }
    }
}
