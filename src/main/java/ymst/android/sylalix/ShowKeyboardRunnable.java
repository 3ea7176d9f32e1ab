/*
 * Focuses the tagging activity's tag input and asks the input method manager to show the soft
 * keyboard for that field's window.
 */
package ymst.android.sylalix;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

/**
 * Show keyboard after opening tagging activity.
 *
 */
class ShowKeyboardRunnable implements Runnable {

    final SocialTaggingActivity activity;

    ShowKeyboardRunnable(final SocialTaggingActivity socialTaggingActivity) {
        activity = socialTaggingActivity;
    }

    @Override
    public void run() {
        // Focus comes first so that the keyboard, once shown, types into the tag input.
        activity.tagInput.requestFocus();
        final InputMethodManager inputMgr = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMgr.showSoftInputFromInputMethod(activity.tagInput.getWindowToken(), 0x2);
    }

}
