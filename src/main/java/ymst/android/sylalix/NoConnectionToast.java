/*
 * Runnable posted by ConnectionCheckTask when authorize returns false; it shows a short
 * no-connection toast using the application context of the parent task's activity.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import ymst.android.sylalix.util.ToastUtils;

class NoConnectionToast implements Runnable {

    final ConnectionCheckTask parent;

    NoConnectionToast(ConnectionCheckTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        ToastUtils.showToast(parent.activity.getApplicationContext(), R.string.sharer_error_noconnection, Toast.LENGTH_SHORT);
    }
}
