// Stand-in for the PullToRefresh widget library (com.handmark.pulltorefresh.library), which no
// registry serves here: a layout that wraps a scrollable view (built from the same XML attributes)
// and calls its OnRefreshListener when it is refreshed, either by setRefreshing() or by a downward
// pull of a quarter of its height while the wrapped view is at its top. onRefreshComplete() ends a
// refresh, and the next one may start. Views that the layout XML puts inside go into the wrapped
// view.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public static interface OnRefreshListener<V extends View> {
        public void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public static interface OnLastItemVisibleListener {
        public void onLastItemVisible();
    }

    private T mRefreshableView;
    private OnRefreshListener<T> mOnRefreshListener;
    private boolean mRefreshing;
    private boolean mPulling;
    private float mPullStartY;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mRefreshableView = createRefreshableView(context, attrs);
        // The wrapped view takes the XML attributes, padding included (this layout drops its own),
        // but not this layout's id or visibility.
        mRefreshableView.setId(NO_ID);
        mRefreshableView.setVisibility(VISIBLE);
        setPadding(0, 0, 0, 0);
        super.addView(mRefreshableView, -1, new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    public T getRefreshableView() {
        return mRefreshableView;
    }

    /**
     * A wrapped view that is not a ViewGroup fails here with ClassCastException, where the library
     * throws UnsupportedOperationException.
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) mRefreshableView).addView(child, index, params);
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
    }

    /**
     * Starts a refresh as a pull does, unless one is going on.
     */
    public void setRefreshing() {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        }
    }

    public void onRefreshComplete() {
        mRefreshing = false;
    }

    /**
     * Every touch still goes on to the wrapped view, so it scrolls during a pull, and no loading
     * header is drawn, unlike the library, which intercepts the pull and drags a header.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            mPulling = !mRefreshableView.canScrollVertically(-1);
            mPullStartY = event.getY();
            break;
        case MotionEvent.ACTION_MOVE:
            if (mPulling && event.getY() - mPullStartY > getHeight() / 4) {
                mPulling = false;
                setRefreshing();
            }
            break;
        default:
            mPulling = false;
            break;
        }
        return super.dispatchTouchEvent(event);
    }
}
