/*
 * Key listener for Config's phone field. On key down of Enter (66) it hides the keyboard and saves
 * the phone, and savePhone's result decides whether the key is consumed. Every other key, and key
 * up, returns false.
 */
package ymst.android.sylalix;

import android.view.KeyEvent;
import android.view.View;

class ConfigSecondKeyListener implements View.OnKeyListener {
    private Config config;

    ConfigSecondKeyListener(Config config) {
        this.config = config;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean isDone = false;
        if(event.getAction() == 0 && keyCode == 66) {
            this.config.hideKeyboard(this.config.phoneEdit.getWindowToken());
            isDone = this.config.savePhone();
        }

        return isDone;
    }
}
