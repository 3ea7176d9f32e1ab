package ymst.android.sylalix.ui;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.LinearLayout;

/**
 * A Gallery application which scrolls images similar to Apple iPhone's
 * Coverflow feature.
 * 
 * @see android.widget.Gallery
 */
public class ImageFlow extends Gallery {

    /**
     * Camera which is used to create a 3D zoom effect.
     */
    private Camera mCamera;

    /**
     * The center of the coverflow.
     */
    private int mCoveflowCenter;

    /**
     * The maximum angle computed for a child; it controls how far the child is zoomed.
     */
    private int mMaxRotationAngle;

    /**
     * The maximum zoom on the centre Child.
     */
    private int mMaxZoom;

    /**
     * Instantiates a new cover flow.
     * 
     * @param context
     *            the context
     * @see android.widget.Gallery#Gallery(Context context)
     */
    public ImageFlow(Context context) {
        super(context);
        mCamera = new Camera();
        mMaxRotationAngle = 60;
        // -100 exactly cancels the fixed 100-unit push-back in transformImageBitmap, so a child at
        // angle 0 is drawn at its normal size.
        mMaxZoom = -100;
        // Without this flag Gallery never calls getChildStaticTransformation, so children are
        // drawn flat with no zoom.
        this.setStaticTransformationsEnabled(true);
    }

    /**
     * Instantiates a new cover flow.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     * @see android.widget.Gallery#Gallery(Context context,
     *      AttributeSet attrs)
     */
    public ImageFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCamera = new Camera();
        mMaxRotationAngle = 60;
        mMaxZoom = -100;
        this.setStaticTransformationsEnabled(true);
    }

    /**
     * Instantiates a new image flow.
     * 
     * @param context
     *            the context
     * @param attrs
     *            the attrs
     * @param defStyle
     *            the def style
     * @see android.widget.Gallery#Gallery(Context context,
     *      AttributeSet attrs, int defStyle)
     */
    public ImageFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCamera = new Camera();
        mMaxRotationAngle = 60;
        mMaxZoom = -100;
        this.setStaticTransformationsEnabled(true);
    }

    /**
     * Get the center of the ImageView.
     * 
     * @return The center of the ImageView, minus padding.
     */
    private int getCenterOfCoverflow() {
        // Centre of the area inside padding, e.g. width 480 with padding 20 and 20 gives 440/2 +
        // 20 = 240.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2
                + getPaddingLeft();
    }

    /**
     * Get the center of the given child.
     * 
     * @param view
     *            The View to get the center for.
     * @return The center of the given View.
     */
    private static int getCenterOfView(View view) {
        return view.getLeft() + view.getWidth() / 2;
    }

    /**
     * A finger moving right counts as scrolling left and selects the previous item.
     */
    private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
        return e2.getX() > e1.getX();
    }

    /**
     * Transform the Image Bitmap according to the Angle passed.
     * 
     * @param imageView
     *            the view whose bitmap we want to transform
     * @param t
     *            transformation
     * @param rotationAngle
     *            the Angle which decides how far the Bitmap is zoomed
     */
    private void transformImageBitmap(LinearLayout imageView,
            Transformation t, int rotationAngle) {
        // Saved and restored around each child so translations do not build up across calls.
        mCamera.save();
        final Matrix imageMatrix = t.getMatrix();
        final int imageHeight = imageView.getHeight();
        final int imageWidth = imageView.getWidth();
        final int rotation = Math.abs(rotationAngle);

        // Camera z grows away from the viewer. With maxZoom -100 the net z is 0 at angle 0 and 60
        // at angle 40. From the maximum angle on, only this 100 applies.
        mCamera.translate(0.0f, 0.0f, 100.0f);

        // As the angle of the view gets less, zoom in
        if (rotation < mMaxRotationAngle) {
            // Each degree of angle moves the child 1.5 units further back.
            float zoomAmount = (float) (mMaxZoom + (rotation * 1.5));
            mCamera.translate(0.0f, 0.0f, zoomAmount);
        }

        mCamera.getMatrix(imageMatrix);
        // The camera matrix is shifted so it acts around the view's centre instead of its top-left
        // corner.
        imageMatrix.preTranslate(-(imageWidth / 2), -(imageHeight / 2));
        imageMatrix.postTranslate((imageWidth / 2), (imageHeight / 2));
        mCamera.restore();
    }

    /*
     * (non-Javadoc) @see android.widget.Gallery#getChildStaticTransformation(android.view.View,
     * android.view.animation.Transformation)
     */
    @Override
    protected boolean getChildStaticTransformation(View child, Transformation t) {
        final int childCenter = getCenterOfView(child);
        final int childWidth = child.getWidth();
        int rotationAngle = 0;

        // t is reused between children and frames, so it is reset before a new matrix is written.
        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);

        if (childCenter == mCoveflowCenter) {
            // Every child must be a LinearLayout, or this cast throws ClassCastException.
            transformImageBitmap((LinearLayout) child, t, 0);
        } else {
            // The angle grows with the child's distance from the centre, measured in child widths.
            // Half a width left of centre with a maximum of 60 gives 30; the sign is positive when
            // the child is left of centre.
            rotationAngle = (int) (((float) (mCoveflowCenter - childCenter) / childWidth) * mMaxRotationAngle);
            // Children more than one width away are clamped, e.g. one and a half widths gives 90,
            // which becomes 60.
            if (Math.abs(rotationAngle) > mMaxRotationAngle) {
                rotationAngle = (rotationAngle < 0) ? -mMaxRotationAngle
                        : mMaxRotationAngle;
            }
            transformImageBitmap((LinearLayout) child, t, rotationAngle);
        }

        // Returning true makes the framework apply t to this child.
        return true;
    }

    /**
     * Gets the max rotational angle of the image.
     * 
     * @return the max rotational angle
     */
    public int getMaxRotationAngle() {
        return mMaxRotationAngle;
    }

    /**
     * Gets the max zoom.
     * 
     * @return the max zoom
     */
    public int getMaxZoom() {
        return mMaxZoom;
    }

    /*
     * (non-Javadoc) @see android.widget.Gallery#onFling(android.view.MotionEvent,
     * android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
            float velocityY) {

        // Speed is held to 1000..2000 so the duration below stays positive. At 1000 it gives
        // 500000/400 = 1250 ms; at 2000 it gives 500000/1400 = 357 ms.
        velocityX = Math.abs(velocityX);
        if (velocityX > 2000.0f) {
            velocityX = 2000.0f;
        } else if (velocityX < 1000.0f) {
            velocityX = 1000.0f;
        }
        setAnimationDuration((int) FloatMath
                .floor(1f / (velocityX - 600f) * 500000));
        int kevent;
        if (isScrollingLeft(e1, e2)) {
            kevent = KeyEvent.KEYCODE_DPAD_LEFT;
        } else {
            kevent = KeyEvent.KEYCODE_DPAD_RIGHT;
        }

        // A fling becomes a single D-pad step, so it always moves exactly one item whatever its
        // speed.
        onKeyDown(kevent, null);
        return true;
    }

    /*
     * (non-Javadoc) @see android.widget.Gallery#onScroll(android.view.MotionEvent,
     * android.view.MotionEvent, float, float)
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
            float distanceY) {
        // Resets the duration a fling may have changed. Halving distanceX makes the content move
        // at half the finger's speed.
        setAnimationDuration(600);
        return super.onScroll(e1, e2, distanceX / 2, distanceY);
    }

    /*
     * (non-Javadoc) @see
     * android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Cached here for getChildStaticTransformation. It stays 0 until the first size change and
        // is not updated by padding changes alone.
        mCoveflowCenter = getCenterOfCoverflow();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Sets the max rotational angle of the image.
     * 
     * @param maxRotationAngle
     *            the new max rotational angle
     */
    public void setMaxRotationAngle(int maxRotationAngle) {
        mMaxRotationAngle = maxRotationAngle;
    }

    /**
     * Sets the max zoom.
     * 
     * @param maxZoom
     *            the new max zoom
     */
    public void setMaxZoom(int maxZoom) {
        mMaxZoom = maxZoom;
    }
}
