/*
 * Controls the sign-in status panel on Config. The panel switches between a normal state (action
 * button and normal title), an error state (message and error title) and a busy state (rotating
 * spinner). bindViews must run before the other methods, since the title, message, spinner and
 * container views are used without null checks. Whether the spinner is running is read from the
 * spinner image's visibility, and startSpinner and stopSpinner keep that visibility in step with
 * the animation.
 */
package ymst.android.sylalix;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ymst.android.sylalix.util.AppLog;

class SignInStatusView {
    private LinearLayout containerLayout;
    private Button actionButton;
    private TextView titleText;
    private RelativeLayout messageLayout;
    private ImageView spinnerImage;
    private TextView messageText;
    private String errorTitle;
    private String normalTitle;

    final Config activity;

    SignInStatusView(Config config) {
        activity = config;
    }

    /**
     * Hides the action button and message area, then starts the rotation only if the spinner is
     * not already visible, so repeated calls do not restart the animation.
     */
    final void startSpinner() {
        if (actionButton != null && actionButton.getVisibility() != View.GONE) {
            actionButton.setVisibility(View.GONE);
        }

        if (messageLayout != null && messageLayout.getVisibility() != View.GONE) {
            messageLayout.setVisibility(View.GONE);
        }

        if (!isSpinning()) {
            Animation spinnerAnimation = AnimationUtils.loadAnimation(
                    activity.getApplicationContext(), R.anim.animation_rotation);
            spinnerImage.startAnimation(spinnerAnimation);
            spinnerImage.setVisibility(View.VISIBLE);
        }
    }

    LoginState getState() {
        return LoginState.SIGNEDOUT;
    }

    /**
     * The two title strings are what showError and showNormal put into titleText.
     */
    public void bindViews(LinearLayout containerLayout, TextView titleText, Button actionButton,
            Button settingButton, RelativeLayout messageLayout, ImageView spinnerImage,
            TextView messageText, String errorTitle, String normalTitle) {
        this.containerLayout = containerLayout;
        this.titleText = titleText;
        this.actionButton = actionButton;
        this.messageLayout = messageLayout;
        this.spinnerImage = spinnerImage;
        this.messageText = messageText;
        this.errorTitle = errorTitle;
        this.normalTitle = normalTitle;

    }

    /**
     * Shows the spinner on the calling thread and runs the task on a new thread. Nothing here
     * stops the spinner afterwards, and views must not be touched from that thread, so the task
     * has to get back to the UI thread to end the busy state.
     */
    public void runWithSpinner(final Runnable task) {
        startSpinner();
        new Thread(task).start();
    }

    /**
     * The message is set and the spinner stopped first. The panel then shows the message area
     * without the action button, and the container stops taking clicks.
     */
    public void showError(String message) {
        showMessage(message);

        if (actionButton != null && actionButton.getVisibility() != View.GONE) {
            actionButton.setVisibility(View.GONE);
        }

        if (messageLayout != null && messageLayout.getVisibility() != View.VISIBLE) {
            messageLayout.setVisibility(View.VISIBLE);
        }

        titleText.setText(errorTitle);

        containerLayout.setClickable(false);
        // Logs the text now held by messageText, which is the message just passed in.
        AppLog.logDebug(messageText.getText().toString());
    }

    /**
     * Restores the action button, the normal title and a clickable container, hides any message,
     * and stops the spinner.
     */
    public void showNormal() {
        if (actionButton != null && actionButton.getVisibility() != View.VISIBLE) {
            actionButton.setVisibility(View.VISIBLE);
        }

        if (messageLayout != null && messageLayout.getVisibility() != View.GONE) {
            messageLayout.setVisibility(View.GONE);
        }

        titleText.setText(normalTitle);
        containerLayout.setClickable(true);

        stopSpinner();
    }

    public void showMessage(String message) {
        // The current text is compared with the new message so that an unchanged message is not
        // set again.
        if (!messageText.getText().equals(message)) {
            messageText.setText(message);
        }

        stopSpinner();
    }

    /**
     * Visibility is the only spinner state held, so startSpinner and stopSpinner decide from it
     * whether to act.
     */
    public boolean isSpinning() {
        return spinnerImage.getVisibility() == View.VISIBLE;
    }

    public void stopSpinner() {
        if (isSpinning()) {
            spinnerImage.clearAnimation();
            spinnerImage.setVisibility(View.GONE);
        }
    }
}
