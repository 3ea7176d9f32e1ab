/*
 * Pull-to-refresh listener that reloads SocialFindPeopleActivity's featured list with
 * loadFeatured(true, false, false); the scroll listener calls the same method with other flags for
 * paging.
 */
package ymst.android.sylalix;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

class FindPeopleRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
    final SocialFindPeopleActivity activity;

    FindPeopleRefreshListener(
             SocialFindPeopleActivity activity) {
        this.activity = activity;
    }

	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		activity.loadFeatured(true, false, false);
	}
}
