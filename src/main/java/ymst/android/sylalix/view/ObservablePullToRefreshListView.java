/*
 * A PullToRefreshListView subclass with only the two-argument constructor, so it is created
 * through layout inflation; all behavior is inherited.
 */
package ymst.android.sylalix.view;

import android.content.Context;
import android.util.AttributeSet;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * The pull-to-refresh list of the profile board page.
 */
public class ObservablePullToRefreshListView extends PullToRefreshListView {

    public ObservablePullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
