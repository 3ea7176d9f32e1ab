/*
 * Holds what one promotion dialog needs: the layout, title, message, button and image resource
 * ids, a promotion id string used in event labels, and a PromotionCallback. Every setter except
 * setListener returns this, so values can be chained. confirm and cancel forward to the listener's
 * onAccept or onDecline.
 */
package ymst.android.sylalix;

class PromotionDialogParams {

    private PromotionCallback listener;

    private String promotionId;

    private int titleResId;
    private int messageResId;

    private int positiveButtonResId;
    private int negativeButtonResId;

    private int imageResId;

    private int layoutResId;

    /**
     * Only the layout id is set here. Every other resource id stays 0, and the promotion id and
     * listener stay null until they are set.
     */
    public PromotionDialogParams(final int layoutId) {
        this.layoutResId = layoutId;
    }

    public int getTitleResId() {
        return this.titleResId;
    }

    public PromotionDialogParams setTitleResId(final int titleResId) {
        this.titleResId = titleResId;
        return this;
    }

    public PromotionDialogParams setPromotionId(final String promotionId) {
        this.promotionId = promotionId;
        return this;
    }

    /**
     * setListener returns void, so it has to be called apart from a setter chain.
     */
    public void setListener(final PromotionCallback listener) {
        this.listener = listener;
    }

    public int getMessageResId() {
        return this.messageResId;
    }

    public PromotionDialogParams setMessageResId(final int messageResId) {
        this.messageResId = messageResId;
        return this;
    }

    public int getPositiveButtonResId() {
        return this.positiveButtonResId;
    }

    public PromotionDialogParams setPositiveButtonResId(final int poisitiveButtonResId) {
        this.positiveButtonResId = poisitiveButtonResId;
        return this;
    }

    public int getNegativeButtonResId() {
        return this.negativeButtonResId;
    }

    public PromotionDialogParams setNegativeButtonResId(final int negativeButtonResId) {
        this.negativeButtonResId = negativeButtonResId;
        return this;
    }

    public int getImageResId() {
        return this.imageResId;
    }

    public PromotionDialogParams setImageResId(final int imageResId) {
        this.imageResId = imageResId;
        return this;
    }

    public String getPromotionId() {
        return this.promotionId;
    }

    /**
     * With no listener set, confirm and cancel do nothing.
     */
    public void confirm() {
        if (this.listener != null) {
            this.listener.onAccept();
        }
    }

    public void cancel() {
        if (this.listener != null) {
            this.listener.onDecline();
        }
    }

}
