/*
 * Shows a list adapter as a grid inside a pull-to-refresh list, with the list's header and footer
 * views counted apart from the grid rows. setAdapter wraps the caller's adapter in InnerAdapter,
 * which reports one list row per group of mNumColumns items and builds each row as a horizontal
 * LinearLayout of equal-width cells. A DataSetObserver forwards changes from the wrapped adapter.
 * The scroll listener installed in initView converts the list's row positions back to item
 * positions, and setSelection converts item positions into rows.
 */
package ymst.android.sylalix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import ymst.android.sylalix.StyleableIds;

public class HeadersGridView extends PullToRefreshListView {

    /**
     * Placeholder that fills the unused columns of the last row; getView never passes one back to
     * the wrapped adapter for reuse.
     */
    static class EmptyView extends View {

        public EmptyView(Context context) {
            super(context);
        }
    }

    class InnerAdapter extends BaseAdapter {

        private ListAdapter mGridAdapter;
        private int mNumColumns = 2;

        @Override
        public int getCount() {
            // Rows needed for all items, rounded up: 5 items in 2 columns give 2 full rows plus 1
            // partial row, 3 in all.
            if (mGridAdapter == null || mNumColumns < 0) {
                return 0;
            }
            int count = mGridAdapter.getCount() / mNumColumns;
            return (mGridAdapter.getCount() % mNumColumns != 0 ? count + 1
                    : count);
        }

        public int getGridItemCount() {
            return (mGridAdapter == null ? 0 : mGridAdapter.getCount());
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public int getNumColumns() {
            return mNumColumns;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout layout = initGridLayout(convertView);
            for (int i = 0; i < mNumColumns; i++) {
                View view = null;
                LinearLayout.LayoutParams params = null;
                // Item index for this cell; with 2 columns, row 2 column 1 maps to item 5.
                final int index = position * mNumColumns + i;

                if (index < mGridAdapter.getCount()) {
                    View reusableView = null;
                    // The child at the same column is recycled only if it held a real item, and is
                    // handed to the wrapped adapter as its convertView.
                    if (i < layout.getChildCount()
                            && !(layout.getChildAt(i) instanceof EmptyView)) {
                        reusableView = layout.getChildAt(i);
                    }
                    view = mGridAdapter.getView(index, reusableView, layout);
                    params = view.getLayoutParams() != null
                            ? new LinearLayout.LayoutParams(view.getLayoutParams())
                            : new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                } else {
                    view = new EmptyView(getContext());
                    params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
                }

                if (view != null) {
                    // Zero width with weight 1 splits the row equally between the columns,
                    // whatever width the item view asked for.
                    params.width = 0;
                    params.weight = 1.0f;
                    view.setLayoutParams(params);
                    layout.addView(view, i);
                }
            }
            return layout;
        }

        protected LinearLayout initGridLayout(View convertView) {
            LinearLayout layout;
            // A new row gets the padding read from the attributes, while a recycled row is emptied
            // so getView can add its cells again in column order.
            if (convertView == null) {
                Context context = getContext();
                layout = new LinearLayout(context);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                layout.setPadding(
                        mHorizontalPadding, //
                        mVerticalPaddingTop, //
                        mHorizontalPadding, //
                        mVerticalPaddingBottom);
            } else {
                layout = (LinearLayout) convertView;
                layout.removeAllViews();
            }
            return layout;
        }

        @Override
        public boolean isEnabled(int position) {
            // Rows are disabled, so the list itself does not treat a whole row as one clickable
            // item.
            return false;
        }

        public void setGridAdapter(ListAdapter adapter) {
            mGridAdapter = adapter;
        }

        public void setNumColums(int count) {
            // Column counts below 1 are rejected, which keeps the division in getCount away from
            // zero.
            if (count < 1) {
                throw new IllegalArgumentException("Illegal num of columns "
                        + count);
            }
            mNumColumns = count;
        }
    }

    public static interface OnScrollChangedListener {
        public void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * Relays changes in the wrapped adapter to the inner adapter so the list recomputes its rows.
     */
    private DataSetObserver mDataSetObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            super.onChanged();
            mInnerAdapter.notifyDataSetChanged();
        }
    };

    InnerAdapter mInnerAdapter;
    int mHorizontalPadding;
    int mVerticalPaddingTop;
    int mVerticalPaddingBottom;
    AbsListView.OnScrollListener mOnScrollListener;
    private OnScrollChangedListener mChangedListener;

    public HeadersGridView(Context context) {
        super(context);
        initView();
    }

    public HeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Reads three dimensions by index from the styleable: horizontal padding, top padding and
        // bottom padding for each row. The constructor without attributes leaves all three at 0.
        TypedArray array = context.obtainStyledAttributes(attrs,
                StyleableIds.HeadersGridView);
        mHorizontalPadding = array.getDimensionPixelSize(0, 0);
        mVerticalPaddingTop = array.getDimensionPixelSize(1, 0);
        mVerticalPaddingBottom = array.getDimensionPixelSize(2, 1);
        array.recycle();
        initView();
    }

    /**
     * Occupies the list's own scroll listener slot; callers register through
     * setOnHeadersGridViewScrollListener instead.
     */
    private void initView() {
        super.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                if (mOnScrollListener == null) {
                    return;
                }
                int headerCount = getRefreshableView().getHeaderViewsCount();
                int footerCount = getRefreshableView().getFooterViewsCount();
                int columnCount = mInnerAdapter.getNumColumns();
                int current = 0;
                int visible = 0;
                // Converts rows to items. With 1 header, no footers and 2 columns, first visible
                // row 3 with 4 rows visible gives item 4 and 8 visible items. While headers are on
                // screen, the visible header rows are subtracted and the first item stays 0.
                if (firstVisibleItem >= headerCount) {
                    current = (firstVisibleItem - headerCount) * columnCount;
                    visible = visibleItemCount * columnCount;
                } else {
                    visible = (visibleItemCount - (headerCount - firstVisibleItem))
                            * columnCount;
                }
                int total = (totalItemCount - headerCount - footerCount)
                        * columnCount;
                // The item total is capped at the real item count because the last row may be
                // partial, and the visible count is cut so that current plus visible never exceeds
                // that total.
                if (total > mInnerAdapter.getGridItemCount()) {
                    total = mInnerAdapter.getGridItemCount();
                }
                if (total <= current + visible) {
                    visible = total - current;
                }
                mOnScrollListener.onScroll(view, current, visible, total);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener == null) {
                    return;
                }
                mOnScrollListener.onScrollStateChanged(view, scrollState);
            }
        });
        mInnerAdapter = new InnerAdapter();
    }

    public int getNumColumns() {
        return mInnerAdapter.getNumColumns();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mChangedListener != null) {
            mChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The adapter is observed before it is wrapped, so later data changes reach mInnerAdapter;
        // a null adapter fails on this call.
        adapter.registerDataSetObserver(mDataSetObserver);
        mInnerAdapter.setGridAdapter(adapter);
        super.setAdapter(mInnerAdapter);
    }

    public void setNumCoumns(int count) {
        mInnerAdapter.setNumColums(count);
    }

    public void setOnHeadersGridViewScrollListener(
            AbsListView.OnScrollListener onScrollListener) {
        this.mOnScrollListener = onScrollListener;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mChangedListener = listener;
    }

    public void setSelection(int position) {
        if (position >= 0 || position < mInnerAdapter.getCount()) {
            // Converts an item index to its row and skips past the headers: item 5 with 2 columns
            // and 1 header selects list row 3.
            position = position / mInnerAdapter.getNumColumns()
                    + getRefreshableView().getHeaderViewsCount();
            getRefreshableView().setSelection(position);
        }
    }

    public void setSelectionToTop() {
        getRefreshableView().setSelection(0);
    }
}
