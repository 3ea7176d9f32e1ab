/*
 * Click handler tied to a TabBarActivity and an item type: type 5 refreshes the activity's
 * scrollTopListener, and every other type opens SocialActivityActivity.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.view.View;

class ActivityLauncherClickListener implements View.OnClickListener {
    final TabBarActivity activity;
    final int itemType;

    ActivityLauncherClickListener(TabBarActivity tabBarActivity, int i) {
        this.activity = tabBarActivity;
        this.itemType = i;
    }

    @Override
    public void onClick(View view) {
        // Only the exact value 5 takes the refresh path; any other value, including 0 or a
        // negative one, launches the screen with the flag added below.
        if (this.itemType != 5) {
            Intent intent = new Intent(this.activity, SocialActivityActivity.class);
            intent.addFlags(131072);
            this.activity.startActivity(intent);
            return;
        }
        this.activity.scrollTopListener.refresh();
    }
}
