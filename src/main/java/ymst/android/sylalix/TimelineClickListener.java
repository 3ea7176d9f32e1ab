/*
 * Click handler for a tab bar screen whose action depends on type. A nonzero type brings
 * SocialTimelineActivity forward, reusing an instance already in the task through
 * FLAG_ACTIVITY_REORDER_TO_FRONT. Type 0 instead calls refresh on the activity's
 * scrollTopListener.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.view.View;

class TimelineClickListener implements View.OnClickListener
{
    final TabBarActivity activity;
    final int type;
    
    TimelineClickListener(final TabBarActivity activity, final int type)
    {
        this.activity = activity;
        this.type = type;
    }
    
    @Override
    public void onClick(View view)
    {
        if(this.type != 0)
        {
            final Intent nextIntent = new Intent(this.activity, SocialTimelineActivity.class);
            nextIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            this.activity.startActivity(nextIntent);
        }
        else
        {
            this.activity.scrollTopListener.refresh();
        }
    }
}
