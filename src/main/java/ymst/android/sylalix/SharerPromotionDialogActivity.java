/*
 * Shows one of two fixed promotion dialogs, chosen by the integer extra promotion_type: 1 for a
 * Facebook page promotion and 2 for a rate-this-app prompt. setupPromotions builds a SparseArray
 * of PromotionDialogParams keyed by that number. onCreate looks up the entry and fills the title,
 * optional image, message and two buttons from its resource IDs, and it passes this activity to
 * the button listeners. The back key is consumed on press; on release it cancels the current
 * promotion and logs an analytics event.
 */
package ymst.android.sylalix;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import ymst.android.sylalix.util.AppLog;
import ymst.android.sylalix.util.FlurryUtils;

/**
 * FxCameraの宣伝ダイアログ表示用Activity
 */
public class SharerPromotionDialogActivity extends BaseActivity {
    private TextView titleView;
    private TextView messageView;
    private TextView okButton;
    private TextView cancelButton;
    private ImageView imageView;
    private SparseArray<PromotionDialogParams> promotions;
    PromotionDialogParams currentPromotion;
    /**
     * Rebuilt on each onCreate. The setter names do not match how the values are used: onCreate
     * reads messageResId as the image, positiveButtonResId as the message, negativeButtonResId as
     * the OK label and imageResId as the cancel label. A new entry must follow that same
     * positional order.
     */
    private void setupPromotions() {
        promotions = new SparseArray<PromotionDialogParams>();
        PromotionDialogParams params = new PromotionDialogParams(1);
        params.setTitleResId(R.string.dialog_sharer_fb_promotion_title)
                .setMessageResId(R.drawable.facebook_promotion_image)
                .setPositiveButtonResId(R.string.dialog_sharer_fb_promotion_message)
                .setNegativeButtonResId(R.string.dialog_sharer_fb_promotion_button_goto_page)
                .setImageResId(R.string.dialog_sharer_fb_promotion_button_cancel).setPromotionId("fb-page");
        params.setListener(new FbPagePromotionListener(this));
        // The SparseArray key is the value expected in promotion_type. 0 is never used as a key,
        // because onCreate treats 0 as no request.
        promotions.append(1, params);

        // もし別のが必要の場合はここにコピーして元の変数を編集する
        params = new PromotionDialogParams(2);
        // Passing 0 in the image slot, here setMessageResId(0), makes onCreate hide the image view
        // for this entry.
        params.setTitleResId(R.string.dialog_sharer_rate_me_title)
        .setMessageResId(0)
        .setPositiveButtonResId(R.string.dialog_sharer_rate_me_message)
        .setNegativeButtonResId(R.string.dialog_sharer_rate_me_button_goto_page)
        .setImageResId(R.string.dialog_sharer_rate_me_button_cancel).setPromotionId("rate");
        params.setListener(new RateAppPromotionListener(this));
        promotions.append(2, params);
    }

    /**
     * Closes the dialog with RESULT_OK and an empty result intent, so a caller that used
     * startActivityForResult sees success but receives no data.
     */
    final void finishWithResultOk() {
        Intent result = new Intent();
        setResult(Activity.RESULT_OK, result);
        finish();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sharer_promotion_dialog);

        Intent intent = getIntent();
        if (intent == null) {
            finish();
            return;
        }
        // A missing extra defaults to 0, so it is handled the same as an explicit 0.
        int promoType = intent.getIntExtra("promotion_type", 0);
        if (promoType == 0) {
            // 情報がない場合
            finish();
            return;
        }

        setupPromotions();
        currentPromotion = promotions.get(promoType);

        // A type that setupPromotions does not register, such as 3, gets null from the
        // SparseArray; the dialog logs a warning and closes.
        if (currentPromotion == null) {
            AppLog.logWarning("unknown promotion type " + promoType);
            finish();
            return;
        }

        int titleResId = currentPromotion.getTitleResId();
        int image = currentPromotion.getMessageResId();
        int messageResId = currentPromotion.getPositiveButtonResId();
        int okResId = currentPromotion.getNegativeButtonResId();
        int cancelResId = currentPromotion.getImageResId();
        
        titleView = (TextView) findViewById(R.id.dialog_sharer_promotion_title);
        titleView.setText(titleResId);
        
        imageView = (ImageView) findViewById(R.id.dialog_sharer_promotion_image);
        // Resource ID 0 never names a resource, so it marks the no-image case. GONE removes the
        // view from the layout rather than leaving an empty gap.
        if(image != 0) {
            imageView.setImageResource(image);
        }else{
            imageView.setVisibility(View.GONE);
        }
        
        messageView = (TextView) findViewById(R.id.dialog_sharer_promotion_message);
        messageView.setText(messageResId);

        cancelButton = (TextView) findViewById(R.id.dialog_sharer_promotion_cancel_button);
        cancelButton.setText(cancelResId);
        cancelButton.setOnClickListener(new SharerPromotionCancelListener(this));

        okButton = (TextView) findViewById(R.id.dialog_sharer_promotion_ok_button);
        okButton.setText(okResId);
        okButton.setOnClickListener(new SharerPromotionOkListener(this));

        // Adjust layout size
        int layoutWidth = (int) (getWindowManager().getDefaultDisplay().getWidth() * 0.90);
        // Same width rule as the app chooser: 90% of the display width, truncated to int.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = layoutWidth;
        getWindow().setAttributes(lp);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for BACK on press keeps the superclass from handling the key; the actual
        // work happens on release in onKeyUp. All other keys go to the superclass unchanged.
        boolean ret = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                ret = true;
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
                break;
        }

        return ret;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;

        // On release, BACK goes to the current promotion's cancel and is logged with the promotion
        // id plus -back, for example rate-back. This method does not call finish itself. The null
        // check covers a dialog that closed in onCreate before any promotion was chosen.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (currentPromotion != null) {
                    currentPromotion.cancel();
                    FlurryUtils.logDeprecatedEvent(this, "Clicks", "Button", "sharer-promotion-dialog",
                            currentPromotion.getPromotionId() + "-back", 0);
                }
                ret = true;
                break;
            default:
                ret = super.onKeyUp(keyCode, event);
                break;
        }

        return ret;
    }
}
