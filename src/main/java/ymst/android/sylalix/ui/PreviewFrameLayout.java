/*
 * Sizes a relative layout to the largest box with the configured width-to-height ratio, 4:3 by
 * default, that fits the spec's size after padding. It then measures the children against that
 * exact size. setAspectRatio changes the ratio and requests a new layout pass.
 */
package ymst.android.sylalix.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PreviewFrameLayout extends RelativeLayout {
	// Layout aspect ratio (4:3):
	private double mAspectRatio = 4.0 / 3.0;

	public PreviewFrameLayout(Context context,
	                          AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		int paddingHorizontal = getPaddingLeft() + getPaddingRight();
		int paddingVertical = getPaddingTop() + getPaddingBottom();
		width -= paddingHorizontal;
		height -= paddingVertical;
		// With 1000x600 of content space, 1000 > 800, so the width becomes 800. With 600x600, the
		// height becomes 450. The +0.5 rounds to the nearest pixel.
		if (width > height * mAspectRatio) {
			// Width is too wide
			width = (int) (height * mAspectRatio + 0.5);
		} else {
			// Height is too high
			height = (int) (width / mAspectRatio + 0.5);
		}
		width += paddingHorizontal;
		height += paddingVertical;
		super.onMeasure(MeasureSpec
				.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec
				.makeMeasureSpec(height, MeasureSpec.EXACTLY));
	}

	public void setAspectRatio(double aspectRatio) {
		// A ratio of zero would divide by zero and a negative one would give negative sizes, so
		// both are rejected; an unchanged ratio skips the relayout.
		if (aspectRatio <= 0.0) {
			throw new IllegalArgumentException();
		} else {
			if (mAspectRatio != aspectRatio) {
				mAspectRatio = aspectRatio;
				requestLayout();
			}
			return;
		}
	}

	public static interface OnSizeChangedListener {
		public abstract void onSizeChanged();
	}
}
