/*
 * Keeps the sign-in dialog's OK button in step with the email and password fields by calling
 * updateOkButton from all three TextWatcher callbacks, so the button state is recomputed before,
 * during and after every edit.
 */
package ymst.android.sylalix;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Listener for email/password entry fields.
 *
 */
class DialogInputWatcher implements TextWatcher {

    final SocialSignInDialogActivity activity;

    DialogInputWatcher(final SocialSignInDialogActivity socialSignInDialogActivity) {
        this.activity = socialSignInDialogActivity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        this.activity.updateOkButton();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        this.activity.updateOkButton();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        this.activity.updateOkButton();
    }

}
