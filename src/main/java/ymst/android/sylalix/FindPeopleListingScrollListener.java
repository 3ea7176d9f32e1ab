/*
 * Scroll listener that asks SocialFindPeopleListingActivity for the next page with loadPage(false,
 * true) whenever the end of the list is on screen.
 */
package ymst.android.sylalix;

import android.widget.AbsListView;

class FindPeopleListingScrollListener implements AbsListView.OnScrollListener {
    final SocialFindPeopleListingActivity activity;
    FindPeopleListingScrollListener(SocialFindPeopleListingActivity activity) {
		this.activity = activity;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Load the next page once the end of the list is reached
		if (visibleItemCount > activity.listView.getFooterViewsCount()) {
			// Runs only when more than the footer rows are visible, and fires on each scroll event
			// while the end stays visible. For example, 30 items with first visible 25 and 5
			// visible gives 30 <= 30.
			if (totalItemCount <= firstVisibleItem + visibleItemCount) {
				activity.loadPage(false, true);
			}
		}
	}
}
