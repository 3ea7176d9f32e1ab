/*
 * Click handler that tells SocialAccountActivity to reload after the network comes back; it
 * ignores which view was clicked.
 */
package ymst.android.sylalix;

import android.view.View;

class SocialAccountClickListener implements View.OnClickListener {

    final SocialAccountActivity activity;

    SocialAccountClickListener(final SocialAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View v) {
        this.activity.reloadOnNetworkRestored();
    }

}
