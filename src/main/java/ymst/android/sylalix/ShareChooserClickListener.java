/*
 * Handles a tap on an entry in CustomApplicationChooserActivity. It builds the launch intent for
 * the stored URL and title, logs the share as an analytics click with the URL as its value, and
 * starts the intent. The chooser then finishes.
 */
package ymst.android.sylalix;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import ymst.android.sylalix.util.FlurryUtils;
import ymst.android.sylalix.util.ToastUtils;

class ShareChooserClickListener implements View.OnClickListener {
    final CustomApplicationChooserActivity activity;
    final String shareUrl;
    final String shareTitle;

    ShareChooserClickListener(CustomApplicationChooserActivity activity, String shareUrl,
            String shareTitle) {
        this.activity = activity;
        this.shareUrl = shareUrl;
        this.shareTitle = shareTitle;
    }

    public void onClick(View view) {
        // The Intent to launch is the value createLaunchIntent returns.
        Intent share = activity.createLaunchIntent(this.shareUrl, this.shareTitle);
        // The analytics event is logged before the start attempt, so it is recorded even when no
        // app can handle the intent.
        try {
            FlurryUtils.logEvent(this.activity, "Clicks", "Button", "sharerLinkApplicationChooser",
                    this.shareUrl, 0);
            this.activity.startActivity(share);
        }
        catch (ActivityNotFoundException e) {
            // When no activity can handle the intent, a short toast reports that no share client
            // was found, and the exception is not rethrown.
            ToastUtils.showToast(this.activity.getApplicationContext(), R.string.dialog_share_noclient, Toast.LENGTH_SHORT);
        }
        // Runs after both a successful start and the not-found toast, so the chooser closes on
        // either path.
        this.activity.finish();
    }
}
