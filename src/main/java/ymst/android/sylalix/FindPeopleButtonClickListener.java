/*
 * Click listener that asks SocialFindPeopleActivity to retry through refreshNoInternet whenever
 * its view is tapped.
 */
package ymst.android.sylalix;

import android.view.View;

class FindPeopleButtonClickListener implements View.OnClickListener {
    final SocialFindPeopleActivity activity;

    FindPeopleButtonClickListener(
             SocialFindPeopleActivity activity) {
        this.activity = activity;
    }

	public void onClick(View v) {
		activity.refreshNoInternet();
	}
}
