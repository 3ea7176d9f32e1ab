package ymst.android.sylalix;

import android.view.View;

/**
 * Cancel sign in button: close dialog.
 *
 */
class CloseDialogListener implements View.OnClickListener {

    final SocialSignInDialogActivity activity;

    CloseDialogListener(final SocialSignInDialogActivity socialSignInDialogActivity) {
        activity = socialSignInDialogActivity;
    }

    /**
     * No result is set here, so the caller gets whatever was set before, RESULT_CANCELED by
     * default.
     */
    @Override
    public void onClick(View view) {
        // Dismiss the dialog, do not do anything else.
        activity.finish();
    }

}
