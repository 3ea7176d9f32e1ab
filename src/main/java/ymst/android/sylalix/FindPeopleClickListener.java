/*
 * Click handler that opens the find-people screen from the timeline activity with no extras. The
 * crouton variant adds a campaign tracking extra.
 */
package ymst.android.sylalix;

import android.content.Intent;
import android.view.View;

class FindPeopleClickListener implements View.OnClickListener {

    final SocialTimelineActivity activity;

    FindPeopleClickListener(SocialTimelineActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, SocialFindPeopleActivity.class);
        activity.startActivity(intent);
    }

}
