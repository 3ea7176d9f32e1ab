/*
 * Removes one crouton from its layout and stores show_add_service_crouton as false in the
 * preferences. If the layout is left with no children, it hides the layout's group and updates the
 * crouton layout.
 */
package ymst.android.sylalix;

import android.view.View;

class CroutonRemoveRunnable implements Runnable {
    final CroutonRemoveListener listener;

    CroutonRemoveRunnable(final CroutonRemoveListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.layout.removeView(listener.view);
        listener.activity.prefs.edit().putBoolean("show_add_service_crouton", false).commit();
        if (listener.layout.getChildCount() < 1) {
            listener.layout.removeAllViews();
            listener.activity.setGroupVisibility(listener.layout, View.GONE);
            listener.activity.updateCroutonLayout();
        }
    }
}
