/*
 * Starts an email-and-password sign-in when the dialog's sign-in button is clicked, reading both
 * fields at click time.
 */
package ymst.android.sylalix;

import android.view.View;

import com.sylalix.social.api.SocialAccountManager;

/**
 * onClick listener for the sign in button.
 *
 */
class SignInButtonListener implements View.OnClickListener {

    final SocialSignInDialogActivity activity;

    SignInButtonListener(final SocialSignInDialogActivity socialSignInDialogActivity) {
        activity = socialSignInDialogActivity;
    }

    @Override
    public void onClick(View view) {
        // A new callback is made for each click; it reaches the activity through this listener's
        // activity field to drive the progress dialog and set the result.
        final SignInDialogCallback loginRequestCallback = new SignInDialogCallback(this);
        final CharSequence emailInput = activity.emailField.getText();
        final CharSequence passwordInput = activity.passwordField.getText();
        SocialAccountManager.loginWithPassword(activity.getApplicationContext(), emailInput.toString(), passwordInput.toString(), loginRequestCallback);
    }

}
