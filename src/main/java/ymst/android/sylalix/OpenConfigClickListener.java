/*
 * Click handler for a tab bar screen that opens the Config activity with a plain intent, leaving
 * the tab bar activity running beneath it.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.view.View;

class OpenConfigClickListener implements View.OnClickListener
{
    final TabBarActivity activity;
    
    OpenConfigClickListener(final TabBarActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void onClick(View view)
    {
        final Intent nextIntent = new Intent(activity, Config.class);
        activity.startActivity(nextIntent);
    }
}
