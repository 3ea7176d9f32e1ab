/*
 * Mutable holder for the last reported list scroll position, written field by field by
 * DiscoverScrollListener.
 */
package ymst.android.sylalix;

import android.app.Activity;

class ScrollState
{
    final Activity activity;
    public int firstVisibleItem;
    public int visibleItemCount;
    public int totalItemCount;

    ScrollState(final Activity activity)
    {
        this.activity = activity;
        firstVisibleItem = 0;
        // Until the first scroll event arrives, readers see eight visible rows and no rows in
        // total.
        visibleItemCount = 8;
        totalItemCount = 0;
    }
}
