/*
 * Pairs a plain button with a toggle and shows one of them: activateViews shows the toggle set to
 * the given state when enabled, or the button, wired to the activity's click handling, when not.
 * isOn is true only for an enabled, checked toggle.
 */
package ymst.android.sylalix;

import android.view.View;
import android.widget.Button;
import android.widget.ToggleButton;

import ymst.android.sylalix.util.AppLog;

class ToggleViews {
    
    final MultipleSharerActivity activity;
    
    ToggleViews(MultipleSharerActivity activity) {
        this.activity = activity;
    }

    private Button button;
    private ToggleButton toggle;

    public ToggleButton getToggle() {
        return toggle;
    }

    /**
     * Must run before activateViews, getToggle or isOn, which all use these fields.
     */
    public void bindViews(Button button, ToggleButton toggle) {
        this.button = button;
        this.toggle = toggle;
    }

    public void activateViews(boolean isEnabled, boolean isChecked) {
        toggle.setEnabled(isEnabled);

        AppLog.logInfo("activateViews isActive=" + isEnabled + ", isChecked=" + isChecked);

        if (isEnabled) {
            toggle.setChecked(isChecked);
            activity.onCheckedChanged(this.toggle, isChecked);
            toggle.setVisibility(View.VISIBLE);
            button.setVisibility(View.GONE);
        } else {
            button.setVisibility(View.VISIBLE);
            button.setOnClickListener(activity);
            // Unchecking while disabled keeps isOn false and clears any earlier selection.
            toggle.setChecked(false);
            toggle.setVisibility(View.GONE);
        }
    }

    public boolean isOn() {
        return toggle.isEnabled() && toggle.isChecked();
    }

}
