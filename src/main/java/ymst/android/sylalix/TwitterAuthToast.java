/*
 * Runnable posted by ConnectionCheckTask when authorize throws a TwitterException; it shows a
 * short Twitter-auth-failed toast with the application context.
 */
package ymst.android.sylalix;

import android.widget.Toast;

import ymst.android.sylalix.util.ToastUtils;

class TwitterAuthToast implements Runnable {
    
    final ConnectionCheckTask parent;
    
    TwitterAuthToast(ConnectionCheckTask parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        ToastUtils.showToast(parent.activity.getApplicationContext(), R.string.sharer_error_twitter_auth_failed, Toast.LENGTH_SHORT);
    }
}
