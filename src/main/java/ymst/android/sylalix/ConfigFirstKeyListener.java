/*
 * Key listener for Config's email field. On key down of Enter (66) it hides the keyboard and saves
 * the email, and saveEmail's result decides whether the key is consumed. Every other key, and key
 * up, returns false.
 */
package ymst.android.sylalix;

import android.view.KeyEvent;
import android.view.View;

class ConfigFirstKeyListener implements View.OnKeyListener {
    private Config config;

    ConfigFirstKeyListener(Config config) {
        this.config = config;
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        boolean isDone = false;

        if(event.getAction() == 0 && keyCode == 66) {
            this.config.hideKeyboard(this.config.emailEdit.getWindowToken());
            isDone = this.config.saveEmail();
        }

        return isDone;
    }
}
