/*
 * Refreshable action that jumps the discover list to its first row, without reloading, by
 * selecting position 0 in the list inside gridView.
 */
package ymst.android.sylalix;

import android.widget.ListView;

class ScrollToTopAction2 implements Refreshable
{
    final SocialDiscoverActivity activity;

    ScrollToTopAction2(final SocialDiscoverActivity activity)
    {
        this.activity = activity;
    }
    
    @Override
    public void refresh()
    {
        ListView listView = this.activity.gridView.getRefreshableView();
        listView.setSelection(0);
    }
}
