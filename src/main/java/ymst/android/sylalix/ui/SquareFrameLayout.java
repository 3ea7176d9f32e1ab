/*
 * Forces the layout to a square whose side is the content height from the measure spec, ignoring
 * the offered width, and adds each axis's padding back around it.
 */
package ymst.android.sylalix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class SquareFrameLayout extends RelativeLayout {
	public SquareFrameLayout(Context context,
	                         AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int paddingHorizontal = getPaddingLeft() + getPaddingRight();
		int paddingVertical = getPaddingTop() + getPaddingBottom();
		// With a height of 300 and 10 padding on each side, the content side is 280 and the layout
		// measures 300x300, whatever width was offered.
		width -= paddingHorizontal;
		height -= paddingVertical;
		// Both sides take the available height
		super.onMeasure(
				MeasureSpec.makeMeasureSpec(height + paddingHorizontal, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height + paddingVertical, MeasureSpec.EXACTLY)
		);
	}

	public static interface OnSizeChangedListener {
		public abstract void onSizeChanged();
	}
}
