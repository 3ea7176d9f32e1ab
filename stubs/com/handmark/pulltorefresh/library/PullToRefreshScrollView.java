// Stand-in for the PullToRefresh widget library (com.handmark.pulltorefresh.library), which no
// registry serves here: the pull-to-refresh layout around a ScrollView, which holds the content
// that the layout XML puts inside.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

    public PullToRefreshScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
        // This is a plain ScrollView, unlike the library's, which has the id scrollview.
        return new ScrollView(context, attrs);
    }
}
