/*
 * Removes a tagged crouton from its layout and calls deleteUser on the user of the log held in the
 * crouton's tag. Once the layout has no children, it is cleared, its group is hidden and the
 * crouton layout is updated.
 */
package ymst.android.sylalix;

import android.view.View;

import com.sylalix.social.api.ConnectedUserActivityLog;

class CroutonTagRemoveRunnable implements Runnable {
    final CroutonTagRemoveListener listener;

    CroutonTagRemoveRunnable(final CroutonTagRemoveListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.layout.removeView(listener.view);
        // The tag must be a ConnectedUserActivityLog or null; any other type makes the cast throw.
        final ConnectedUserActivityLog log = (ConnectedUserActivityLog) listener.view.getTag();
        if (log != null) {
            log.getUser().deleteUser(listener.activity.getApplicationContext(), null);
        }
        if (listener.layout.getChildCount() == 0) {
            listener.layout.removeAllViews();
            listener.activity.setGroupVisibility(listener.layout, View.GONE);
            listener.activity.updateCroutonLayout();
        }
    }
}
