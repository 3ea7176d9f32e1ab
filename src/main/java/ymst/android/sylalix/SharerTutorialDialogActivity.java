/*
 * Shows a sharing tutorial dialog with a cancel button, a checkbox and a Facebook login button
 * that appears only in some cases. The Back key is consumed on both press and release, so the
 * dialog can be left only through its buttons or listeners. onCreate finishes at once when there
 * is no intent; otherwise it reads "to_login_facebook", attaches the listeners, chooses whether
 * the Facebook button shows and widens the window.
 */
package ymst.android.sylalix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TextView;

import ymst.android.sylalix.util.AnalyticsUtils;
import ymst.android.sylalix.util.Logger;

public class SharerTutorialDialogActivity extends BaseActivity {

    private TextView cancelButton;
    private TextView fbLoginButton;
    private View separator;
    CheckBox checkBox;

    private SharedPreferences preferences;
    private boolean toLoginFacebook;

    /**
     * When the box is checked, writes false under the given key and commits synchronously. An
     * unchecked box leaves the preference untouched. Returns the checked state either way.
     */
    boolean persistCheckedState(CheckBox checkBox, String prefKey) {
        Logger.logDebug("isChecked=" + checkBox.isChecked());

        if (checkBox.isChecked()) {
            preferences.edit().putBoolean(prefKey, false).commit();
        }

        return checkBox.isChecked();
    }

    private void updateFacebookButton() {
        boolean hasFacebookOnFfbb = true;

        // When a Facebook login is requested, the button is hidden whether or not the app is
        // installed.
        if (toLoginFacebook) {
            Logger.logDebug("already has Facebook token");
            hasFacebookOnFfbb = false;
        } else {
            try {
                // The return value is ignored; the NameNotFoundException thrown for an uninstalled
                // package is the only signal used.
                getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            } catch (PackageManager.NameNotFoundException e) {
                hasFacebookOnFfbb = false;
                Logger.logDebug("Facebook app is not found");
            }
        }

        // GONE removes the button and separator from the layout rather than leaving blank space.
        int displayOp = hasFacebookOnFfbb ? View.VISIBLE : View.GONE;
        String buttonAnalyticsLabel = hasFacebookOnFfbb ? "fbbutton-show"
                : "fbbutton-hide";

        // Each visibility decision is recorded under a show or hide label.
        AnalyticsUtils.trackEvent(this, "Clicks", "Button",
                "sharer-tutorial-dialog-button", buttonAnalyticsLabel, 0);

        fbLoginButton.setVisibility(displayOp);
        separator.setVisibility(displayOp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE);

        setContentView(R.layout.sharer_tutorial_dialog);

        cancelButton = (TextView) findViewById(R.id.dialog_sharer_tutorial_cancel_button);
        fbLoginButton = (TextView) findViewById(R.id.dialog_sharer_tutorial_fblogin_button);
        separator = findViewById(R.id.dialog_sharer_tutorial_button_separator);
        checkBox = (CheckBox) findViewById(R.id.dialog_sharer_tutorial_checkbox);

        Intent intent = getIntent();
        // With no intent the activity finishes before any listeners are attached.
        if (intent == null) {
            finish();
        } else {
            toLoginFacebook = intent.getBooleanExtra("to_login_facebook", false);

            cancelButton.setOnClickListener(new TutorialCancelListener(this));
            fbLoginButton.setOnClickListener(new FbLoginClickListener(this));

            updateFacebookButton();

            int width = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.90);
            WindowManager.LayoutParams params = getWindow().getAttributes();
            params.width = width;
            getWindow().setAttributes(params);
        }
    }

    /**
     * Returning true for Back marks the event as consumed. Together with onKeyUp this stops the
     * default Back behaviour from closing the dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean returnValue = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                returnValue = true;

                break;

            default:
                returnValue = super.onKeyDown(keyCode, event);
        }

        return returnValue;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean returnValue = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                returnValue = true;

                break;

            default:
                returnValue = super.onKeyUp(keyCode, event);
        }

        return returnValue;
    }
}
