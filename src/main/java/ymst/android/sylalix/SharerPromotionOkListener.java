/*
 * OK button handler of the promotion dialog. It logs a click labelled with the promotion id plus
 * "-ok", then runs confirm. It does not finish the activity itself.
 */
package ymst.android.sylalix;

import android.view.View;

import ymst.android.sylalix.util.FlurryUtils;

class SharerPromotionOkListener implements View.OnClickListener {
    final SharerPromotionDialogActivity activity;

    SharerPromotionOkListener(final SharerPromotionDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        FlurryUtils.logDeprecatedEvent(this.activity, "Clicks", "Button", "sharer-promotion-dialog",
                this.activity.currentPromotion.getPromotionId()+"-ok", 0);
        this.activity.currentPromotion.confirm();
    }
}
