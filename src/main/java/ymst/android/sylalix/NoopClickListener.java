/*
 * Dialog button handler that does nothing when clicked, for buttons that only need the dialog's
 * own dismissal.
 */
package ymst.android.sylalix;

import android.content.DialogInterface;

class NoopClickListener implements DialogInterface.OnClickListener {
    final Config config;

    NoopClickListener(Config config) {
        this.config = config;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
