/*
 * Gives every toggle in activity.connectViews the widest current width among them as its minimum
 * width; widths 80 and 120 give both a minimum of 120. Widths read 0 before layout.
 */
package ymst.android.sylalix;

import android.widget.ToggleButton;

class TagWidthSyncTask implements Runnable {

    final MultipleSharerActivity activity;

    TagWidthSyncTask(MultipleSharerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        int maxWidth = 0;

        for (ToggleViews holder : activity.connectViews.values()) {
            ToggleButton button = holder.getToggle();
            maxWidth = Math.max(maxWidth, button.getWidth());
        }

        for (ToggleViews holder : activity.connectViews.values()) {
            ToggleButton button = holder.getToggle();
            button.setMinWidth(maxWidth);
        }
    }

}
