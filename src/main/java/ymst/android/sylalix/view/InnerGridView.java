/*
 * Measures a GridView at its full content height inside a scrolling parent, dropping the parent's
 * height limit.
 */
package ymst.android.sylalix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView inside a list row: it does not scroll, and is as tall as all of its rows.
 */
public class InnerGridView extends GridView {

    public InnerGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The parent's height spec is replaced. Shifting right by two keeps the size clear of the two
     * top bits a MeasureSpec uses for its mode, and under AT_MOST the grid sizes itself to the sum
     * of its rows.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The largest AT_MOST height lets the grid measure every row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
