/*
 * Draws a bitmap scaled to fill the whole view, centred along the axis that overflows, with a
 * margin trimmed from the source edges. While the view is pressed, it also dims the view with a
 * translucent overlay. setImageBitmap stores the bitmap and invalidates, so onDraw recomputes the
 * scale and rectangles from the current view size on every draw.
 */
package ymst.android.sylalix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class CroppedFastImageView extends View {

    /**
     * Fraction of the bitmap width cut from each source edge; for a 200-pixel-wide bitmap the
     * inset is 20 pixels on all four sides.
     */
    private static final float CROP_PADDING_RATIO = 0.1f;

    private Bitmap mImageBitmap;

    public Bitmap getImageBitmap() {
        return mImageBitmap;
    }

    public CroppedFastImageView(Context context) {
        super(context);
    }

    public CroppedFastImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CroppedFastImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mImageBitmap != null) {
            final int bw = mImageBitmap.getWidth();
            final int bh = mImageBitmap.getHeight();
            final int w = getWidth();
            final int h = getHeight();
            final int cw = getRight() - getLeft();
            final int ch = getBottom() - getTop();

            float scale;
            int dx, dy;
            // Compares aspect ratios without dividing. A relatively wider bitmap is scaled to the
            // view height and centred horizontally with a negative dx; for example, a 200x100
            // bitmap in a 100x100 view gives scale 1 and dx -50. Otherwise the bitmap is scaled to
            // the width and centred vertically.
            if (bw * h > w * bh) {
                scale = (float) h / bh;
                dx = (int) ((w - bw * scale) * 0.5f);
                dy = 0;
            } else {
                scale = (float) w / bw;
                dy = (int) ((h - bh * scale) * 0.5f);
                dx = 0;
            }

            int dw = (int) (mImageBitmap.getWidth() * scale);
            int dh = (int) (mImageBitmap.getHeight() * scale);

            int offset = (int) (bw * CROP_PADDING_RATIO);
            // The trimmed source rectangle is drawn into the destination sized for the whole
            // scaled bitmap, so the remaining area is stretched over it.
            Rect sRect = new Rect(offset, offset, bw - offset, bh - offset);
            Rect dstRect = new Rect(dx, dy, dw + dx, dh + dy);

            canvas.drawBitmap(mImageBitmap, sRect, dstRect, null);

            if (isPressed()) {
                Paint p = new Paint();
                p.setColor(Color.argb(84, 0, 0, 0));
                p.setStyle(Paint.Style.FILL);
                p.setStrokeWidth(2);
                canvas.drawRect(0f, 0f, cw, ch, p);
            }
        }
    }

    public void setImageBitmap(Bitmap bitmap) {
        mImageBitmap = bitmap;
        invalidate();
    }
}
