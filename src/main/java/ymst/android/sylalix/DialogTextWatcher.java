/*
 * Recomputes the sign-in dialog's OK button through updateOkButton at each stage of an edit to the
 * watched field, in the same way as DialogInputWatcher.
 */
package ymst.android.sylalix;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Calls updateOkButton() on every change of the watched text.
 *
 */
class DialogTextWatcher implements TextWatcher {

    /**
     * The activity whose OK button is refreshed; the watcher holds no state of its own.
     */
    final SocialSignInDialogActivity activity;

    DialogTextWatcher(final SocialSignInDialogActivity socialSignInDialogActivity) {
        activity = socialSignInDialogActivity;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        activity.updateOkButton();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        activity.updateOkButton();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        activity.updateOkButton();
    }

}
