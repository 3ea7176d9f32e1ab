/*
 * Sets its own height from the measured width and the photo's aspect ratio, ignoring the height
 * constraint it is given.
 */
package ymst.android.sylalix.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView as tall as its width divided by the aspect ratio (width / height) of the photo it
 * shows. Until a ratio above 0 is set it measures as a plain ImageView.
 */
public class AspectRatioImageView extends ImageView {

    private double mAspectRatio = 0;

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAspectRatio <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // A 640 px wide view showing a 4:3 photo is 480 px tall.
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        // Adding 0.5 rounds to the nearest pixel. A width of 100 with a ratio of 1.5 gives 66.67 +
        // 0.5 = 67.17, truncated to 67.
        final int height = (int) (width / mAspectRatio + 0.5);
        setMeasuredDimension(width, height);
    }

    public void setAspectRatio(double aspectRatio) {
        // A new layout is requested only when the ratio changes. Setting 0 or less returns the
        // view to plain ImageView measuring.
        if (mAspectRatio != aspectRatio) {
            mAspectRatio = aspectRatio;
            requestLayout();
        }
    }
}
