/*
 * Registers itself as the pager's single page-change listener, so it can track the current page
 * and scroll offset. It redraws on each change, then forwards every event to the client's
 * listener. onDraw splits the padded width into one slot per adapter page and shifts the bar by
 * page plus offset. setViewPager must be called before setCurrentItem.
 */
package ymst.android.sylalix.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import ymst.android.sylalix.R;

/**
 * A line under the current page of a ViewPager, one page's width wide, that follows the pages as
 * they scroll. Page changes are passed on to the listener set with setOnPageChangeListener.
 */
public class UnderlinePageIndicator extends View implements PageIndicator {

    /**
     * Fill color comes from the theme color set in the constructor; anti-aliasing smooths
     * fractional edges.
     */
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private float mPositionOffset;

    public UnderlinePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(getResources().getColor(R.color.explicit_interactive_text_color));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mViewPager == null || mViewPager.getAdapter() == null) {
            return;
        }
        final int count = mViewPager.getAdapter().getCount();
        // Skipping zero pages also avoids dividing the width by zero.
        if (count == 0) {
            return;
        }
        // With 3 pages on a 300 px wide view, page 1 half scrolled to page 2 draws 150 to 250.
        final float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
        final float left = getPaddingLeft() + pageWidth * (mCurrentPage + mPositionOffset);
        canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), mPaint);
    }

    @Override
    public void setViewPager(ViewPager view) {
        // Setting the same pager again does nothing. The previous pager's listener is cleared
        // first, so it stops driving this view. A null view must not be passed while a pager is
        // set.
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            mViewPager.setOnPageChangeListener(null);
        }
        mViewPager = view;
        // This takes the pager's one listener slot, which is why client listeners go through
        // setOnPageChangeListener and are forwarded.
        mViewPager.setOnPageChangeListener(this);
        mCurrentPage = mViewPager.getCurrentItem();
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        // Moves the pager and snaps the bar at once, dropping any partial scroll offset.
        mViewPager.setCurrentItem(item);
        mCurrentPage = item;
        mPositionOffset = 0;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // position is the page at the left and positionOffset the fraction, from 0 to 1, scrolled
        // toward the next page.
        mCurrentPage = position;
        mPositionOffset = positionOffset;
        invalidate();
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // During a scroll onPageScrolled already places the bar; snapping here mid-scroll would
        // make it jump ahead of the swipe.
        if (mPositionOffset == 0) {
            mCurrentPage = position;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Scroll state doesn't change the drawing; it is only forwarded.
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }
}
