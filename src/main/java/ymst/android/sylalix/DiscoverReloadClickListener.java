/*
 * Click handler for a reload control on the discover screen; a click runs the activity's
 * checkConnectivity instead of starting a load directly.
 */
package ymst.android.sylalix;

import android.view.View;

class DiscoverReloadClickListener implements View.OnClickListener
{
    final SocialDiscoverActivity activity;
    DiscoverReloadClickListener(final SocialDiscoverActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view)
    {
        this.activity.checkConnectivity();
    }
}
