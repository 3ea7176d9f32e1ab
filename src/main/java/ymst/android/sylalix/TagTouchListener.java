/*
 * Touch listener that drives a toggle by hand: a press flips its checked state, and a release or
 * cancel reports that state to the activity's onCheckedChanged. v must be a CompoundButton.
 */
package ymst.android.sylalix;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;

class TagTouchListener implements View.OnTouchListener {
    
    final MultipleSharerActivity activity;
    final ToggleViews holder;

    TagTouchListener(MultipleSharerActivity activity, ToggleViews holder) {
        this.activity = activity;
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Read before this event is handled, so on release it is the state the press left:
        // unchecked at press becomes checked, and release reports true.
        boolean isChecked = holder.getToggle().isChecked();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                holder.getToggle().setChecked(!isChecked);
                break;
            case MotionEvent.ACTION_UP:
                activity.onCheckedChanged((CompoundButton) v, isChecked);
                break;
            case MotionEvent.ACTION_CANCEL:
                activity.onCheckedChanged((CompoundButton) v, isChecked);
                break;
        }
        // Returning true consumes every touch event, so the view's own click handling does not
        // flip the toggle a second time.
        return true;
    }
}
