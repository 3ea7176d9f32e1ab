/*
 * Keeps no state: the create methods return unshown dialogs for callers to show. The safe methods
 * wrap show, dismiss and cancel so that a dialog whose activity has lost its window only logs
 * instead of crashing. The update dialog's button builds the Play Store page from the activity's
 * own package name.
 */
package ymst.android.sylalix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.WindowManager;

import com.facebook.Session;
import com.facebook.widget.WebDialog;

import ymst.android.sylalix.R;

/**
 * Builds the app's shared dialogs and shows or closes dialogs whose window may already be gone.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    /**
     * A spinner with no text, shown while a request runs. Callers set whether it can be cancelled.
     */
    public static Dialog createWaitingDialog(final Activity activity) {
        // Built for the given activity, whose window the dialog will show in.
        final ProgressDialog dialog = new ProgressDialog(activity);
        // Indeterminate, so the spinner shows work without any progress value.
        dialog.setIndeterminate(true);
        return dialog;
    }

    /**
     * Asks the user to update the app; its button opens the app's store page. A mandatory update
     * can't be declined or cancelled, and the button also finishes the activity.
     */
    public static Dialog createUpdateDialog(final Activity activity, final boolean isMandatory) {
        // Cancelable only when optional, so back or an outside tap can't close a mandatory prompt.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_update_prompt_title)
                .setMessage(R.string.dialog_update_prompt_message)
                .setCancelable(!isMandatory)
                .setPositiveButton(R.string.dialog_update_prompt_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The store page is built from the running app's own package name, so it
                        // needs no fixed id.
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "https://play.google.com/store/apps/details?id=" + activity.getPackageName())));
                        // With a mandatory update the button is the only way out, and it also
                        // closes the screen that asked.
                        if (isMandatory) {
                            activity.finish();
                        }
                    }
                });
        // Only the optional prompt gets a decline button; its null listener just closes the
        // dialog.
        if (!isMandatory) {
            builder.setNegativeButton(R.string.dialog_update_prompt_cancel, null);
        }
        return builder.create();
    }

    /**
     * Facebook's dialog for inviting friends with the given message, or null when no Facebook
     * session is active.
     */
    public static WebDialog createFacebookShareDialog(final Activity activity, final String message) {
        final Session session = Session.getActiveSession();
        // Callers must check for null; with no active session no dialog is built.
        if (session == null) {
            AppLog.logWarning("Facebook active session is null");
            return null;
        }
        final Bundle params = new Bundle();
        // The message goes in as the request dialog's message parameter.
        params.putString("message", message);
        return new WebDialog.RequestsDialogBuilder(activity, session, params).build();
    }

    /**
     * Shows the dialog unless there is none or it is already showing. Showing fails once the
     * activity's window is gone, e.g. when a callback comes back after the activity finished; that
     * is only logged.
     */
    public static void showDialogSafely(final Dialog dialog) {
        // A dialog already on screen is left as it is rather than shown again.
        if (dialog != null && !dialog.isShowing()) {
            try {
                dialog.show();
            } catch (final WindowManager.BadTokenException e) {
                AppLog.logError(e);
            }
        }
    }

    /**
     * Dismisses the dialog if it is showing; a dialog whose window is already gone is only logged.
     */
    public static void dismissDialogSafely(final Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (final IllegalArgumentException e) {
                AppLog.logError(e);
            }
        }
    }

    /**
     * Like dismissDialogSafely, but cancels, so the dialog's cancel listener runs.
     */
    public static void cancelDialogSafely(final Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.cancel();
            } catch (final IllegalArgumentException e) {
                AppLog.logError(e);
            }
        }
    }
}
