/*
 * Click handler for one share target in the chooser. It builds a share intent from the stored
 * subject and text, logs a click event labelled with the subject, and starts the intent. Then it
 * finishes the chooser activity.
 */
package ymst.android.sylalix;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import ymst.android.sylalix.util.FlurryUtils;
import ymst.android.sylalix.util.ToastUtils;

class SharerAppChooserClickListener implements View.OnClickListener {
    final SharerApplicationChooserActivity activity;
    final String subject;
    final String text;

    SharerAppChooserClickListener(final SharerApplicationChooserActivity activity, final String subject, final String text) {
        this.activity = activity;
        this.subject = subject;
        this.text = text;
    }

    @Override
    public void onClick(final View v) {
        final Intent intent = this.activity.createShareIntent(this.subject, this.text);
        // The event is logged before the start, so it is recorded even when no app can take the
        // intent.
        try {
            FlurryUtils.logDeprecatedEvent(this.activity, "Clicks", "Button", "sharerApplicationChooser", this.subject, 0);
            this.activity.startActivity(intent);

        } catch (final ActivityNotFoundException ex) {
            // If no app handles the intent, a short toast says so, and the chooser still finishes
            // below.
            ToastUtils.showToast(this.activity.getApplicationContext(), R.string.dialog_share_noclient, Toast.LENGTH_SHORT);
        }
        this.activity.finish();
    }

}
