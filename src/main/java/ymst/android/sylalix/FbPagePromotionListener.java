/*
 * Answers the page promotion dialog. Both accept and decline set the "fb_page_promotion" flag to
 * true in the private "sylalix_pref" preferences, marking the promotion as handled. Accept also
 * opens the page address in a viewer and closes the dialog activity with OK.
 */
package ymst.android.sylalix;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

class FbPagePromotionListener implements PromotionCallback {
    final SharerPromotionDialogActivity activity;

    FbPagePromotionListener(final SharerPromotionDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAccept() {
        this.activity.getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE).edit().putBoolean("fb_page_promotion", true).commit();
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplepage"));
        // These flags start the viewer in a new task, clear activities above it and keep it out of
        // history.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        this.activity.startActivity(intent);

        this.activity.finishWithResultOk();
    }

    @Override
    public void onDecline() {
        // Decline only writes the flag and does not close the activity itself.
        this.activity.getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE).edit().putBoolean("fb_page_promotion", true).commit();
    }
}
