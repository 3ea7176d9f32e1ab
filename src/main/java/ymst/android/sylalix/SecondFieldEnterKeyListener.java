/*
 * Handles the Enter key in Config's location field: on key-down it hides the soft keyboard using
 * locationEdit's window token, saves the location and consumes the event.
 */
package ymst.android.sylalix;

import android.view.KeyEvent;
import android.view.View;

class SecondFieldEnterKeyListener implements View.OnKeyListener {
    final Config activity;
    
    SecondFieldEnterKeyListener(Config config) {
        activity = config;
    }
    
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
            activity.hideKeyboard(activity.locationEdit.getWindowToken());
            activity.saveLocation();
            return true;
        }
        
        // Other keys and the Enter key-up return false, so the field still handles them as usual.
        return false;
    }
}
