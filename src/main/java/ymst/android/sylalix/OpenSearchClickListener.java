/*
 * Click handler on the discover screen that opens SocialSearchActivity with an intent carrying no
 * extras; the discover activity is not finished.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.view.View;

class OpenSearchClickListener implements View.OnClickListener
{
    final SocialDiscoverActivity activity;
    OpenSearchClickListener(final SocialDiscoverActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view)
    {
        final Intent i = new Intent(this.activity, SocialSearchActivity.class);
        this.activity.startActivity(i);
    }
}
