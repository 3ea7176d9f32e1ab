package ymst.android.sylalix;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import ymst.android.sylalix.util.AppConstants;

/**
 * Forgot password link: opens the password reset page in the browser, as Config does.
 *
 */
class ForgetPasswordClickListener implements View.OnClickListener {

    final SocialSignInDialogActivity activity;

    ForgetPasswordClickListener(final SocialSignInDialogActivity socialSignInDialogActivity) {
        activity = socialSignInDialogActivity;
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AppConstants.passwordResetUrl));
        activity.startActivity(intent);
    }

}
