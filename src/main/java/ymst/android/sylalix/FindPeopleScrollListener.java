/*
 * Scroll listener that asks SocialFindPeopleActivity for more featured users with
 * loadFeatured(false, false, true) once the list is scrolled to its end.
 */
package ymst.android.sylalix;

import android.widget.AbsListView;
import android.widget.ListView;

class FindPeopleScrollListener implements AbsListView.OnScrollListener {
    final SocialFindPeopleActivity activity;

    FindPeopleScrollListener(
             SocialFindPeopleActivity activity) {
        this.activity = activity;
    }

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Header and footer counts come from the inner refreshable ListView, not from the
		// pull-to-refresh wrapper.
		ListView listView = activity.listView.getRefreshableView();
		int footerCount = listView.getFooterViewsCount();
		// Load more once the end of the list is reached
		if (visibleItemCount > footerCount + listView.getHeaderViewsCount()) {
			// Uses exact equality, for example 20 items with first visible 15 and 5 visible; this
			// can fire on several consecutive scroll events.
			if (totalItemCount == firstVisibleItem + visibleItemCount) {
				activity.loadFeatured(false, false, true);
			}
		}
	}
}
