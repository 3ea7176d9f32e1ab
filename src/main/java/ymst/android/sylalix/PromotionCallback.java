/*
 * Accept and decline hooks, called by PromotionDialogParams from confirm and cancel.
 */
package ymst.android.sylalix;

interface PromotionCallback {
    void onAccept();

    void onDecline();
}
