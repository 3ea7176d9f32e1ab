/*
 * Focus listener for Config's phone field. Gaining focus scrolls to the phone block, and losing
 * focus saves the phone number.
 */
package ymst.android.sylalix;

import android.view.View;

class ConfigFocusChangeListener2 implements View.OnFocusChangeListener {
    protected Config config;

    ConfigFocusChangeListener2(Config config) {
        super();
        this.config = config;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if(hasFocus) {
            // Adds the two blocks' top offsets; for example, 400 and 120 scroll to 520.
            int position = this.config.connectionBlock.getTop() + this.config.phoneBlock.getTop();
            this.config.scrollToPosition(position);
        }
        else {
            this.config.savePhone();
        }
    }
}
