// Stand-in for the PullToRefresh widget library (com.handmark.pulltorefresh.library), which no
// registry serves here: the pull-to-refresh layout around a ListView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        // This is a plain ListView, unlike the library's, which has the id android.R.id.list.
        return new ListView(context, attrs);
    }
}
