/*
 * Cancel button handler of the promotion dialog. It runs the current promotion's decline callback
 * and logs a click labelled with the promotion id plus "-cancel". It then closes the activity with
 * OK.
 */
package ymst.android.sylalix;

import android.view.View;

import ymst.android.sylalix.util.FlurryUtils;

class SharerPromotionCancelListener implements View.OnClickListener {
    final SharerPromotionDialogActivity activity;

    SharerPromotionCancelListener(final SharerPromotionDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        this.activity.currentPromotion.cancel();
        FlurryUtils.logDeprecatedEvent(this.activity, "Clicks", "Button", "sharer-promotion-dialog",
                this.activity.currentPromotion.getPromotionId()+"-cancel", 0);
        this.activity.finishWithResultOk();
    }
}
