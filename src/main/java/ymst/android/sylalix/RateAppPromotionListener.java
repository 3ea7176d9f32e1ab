/*
 * Handles the rate-the-app promotion through the counter "show_rate_app_remain" in the
 * "sylalix_pref" preferences. Accepting sets the counter to 0, opens the app's store page and
 * closes the dialog with OK. Declining lowers the counter by one.
 */
package ymst.android.sylalix;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

class RateAppPromotionListener implements PromotionCallback {
    final SharerPromotionDialogActivity activity;

    RateAppPromotionListener(final SharerPromotionDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAccept() {
        this.activity.getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE).edit().putInt("show_rate_app_remain", 0).commit();

        final Uri marketUri = Uri.parse("https://play.google.com/store/apps/details?id=YOUR_APP_ID");
        final Intent intent = new Intent(Intent.ACTION_VIEW, marketUri);
        this.activity.startActivity(intent);

        this.activity.finishWithResultOk();
    }

    @Override
    public void onDecline() {
        final SharedPreferences pref = this.activity.getSharedPreferences("sylalix_pref", Context.MODE_PRIVATE);
        // An unset counter reads as 5, so the first decline stores 4 and the next stores 3.
        final int remain = pref.getInt("show_rate_app_remain", 5) - 1;
        pref.edit().putInt("show_rate_app_remain", remain).commit();
    }
}
