/*
 * Draws the view's bitmap drawable center-cropped into an off-screen bitmap clipped to a rounded
 * rectangle, lays a ring-shaped border over it, then copies the result to the view's canvas.
 * Radius, border width and border color come from three XML attributes when an AttributeSet is
 * given. Otherwise they come from the field defaults. The setters only store values, which take
 * effect on the next draw.
 */
package ymst.android.sylalix.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import ymst.android.sylalix.StyleableIds;

public class RoundedCornerImageView extends ImageView {
	/**
	 * Defaults used when an attribute is absent. The field initializers below hold the same
	 * values, so the one-argument constructor, which reads no attributes, ends up with them too.
	 */
	private static final float DEFAULT_RADIUS_SIZE = 4f;
	private static final float DEFAULT_STROKE_SIZE = 2f;
	private static final int DEFAULT_STROKE_COLOR = Color.argb(38, 0, 0, 0);
	
	private float mRadius = 4f;
	private float mStrokeSize = 2f;
	private int mStrokeColor = DEFAULT_STROKE_COLOR;
	
	public RoundedCornerImageView(Context context) {
		super(context);
	}

	public RoundedCornerImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initParametersWithAttributeSet(context, attrs);
	}

	public RoundedCornerImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initParametersWithAttributeSet(context, attrs);
	}
	
	/**
	 * Returns a transparent bitmap of the given size with the border ring filled in the stroke
	 * color; the paint's default fill style turns the path from getBorderPath into a ring.
	 */
	private Bitmap getBorderBitmap(int width, int height) {
		Bitmap targetBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

		Canvas canvas = new Canvas(targetBitmap);
		Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setColor(mStrokeColor);
		canvas.drawPath(getBorderPath(width, height), strokePaint);
		
		return targetBitmap;
	}
	
	/**
	 * The outer rectangle winds clockwise and the inner one, inset by the stroke size on each
	 * side, winds counter-clockwise. Under the default non-zero rule only the band between them
	 * fills. Inner corners use a radius one pixel smaller.
	 */
	private Path getBorderPath(int width, int height) {
		RectF outerRect = new RectF(0, 0, width, height);
		RectF innerRect = new RectF(mStrokeSize, mStrokeSize, width - mStrokeSize, height - mStrokeSize);
		
		Path borderPath = new Path();
		borderPath.addRoundRect(outerRect, mRadius, mRadius, Path.Direction.CW);
		borderPath.addRoundRect(innerRect, mRadius - 1.0f, mRadius - 1.0f, Path.Direction.CCW);
		
		return borderPath;
	}
	
	/**
	 * Indices 0, 1 and 2 are read as radius, stroke size and stroke color, each with its default;
	 * the array is recycled afterwards.
	 */
	private void initParametersWithAttributeSet(Context context, AttributeSet attrs) {
		TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.RoundedCornerImageView);
		setRadius(typedArray.getFloat(0, DEFAULT_RADIUS_SIZE));
		setStrokeSize(typedArray.getFloat(1, DEFAULT_STROKE_SIZE));
		setStrokeColor(typedArray.getInteger(2, DEFAULT_STROKE_COLOR));
		typedArray.recycle();
	}
	
	public float getRadius() {
		return mRadius;
	}
	
	public int getStrokeColor() {
		return mStrokeColor;
	}
	
	public float getStrokeSize() {
		return mStrokeSize;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		BitmapDrawable drawable = (BitmapDrawable)getDrawable();
        if (null == drawable)
                return;
        
        Bitmap originBitmap = drawable.getBitmap();
        if (null == originBitmap)
                return;

		final int layoutWidth = getRight() - getLeft();
		final int layoutHeight = getBottom() - getTop();
		
		if (layoutWidth <= 0 || layoutHeight <= 0)
			return;

		Bitmap roundedBitmap = Bitmap.createBitmap(layoutWidth, layoutHeight, Bitmap.Config.ARGB_8888);
		Canvas roundedCanvas = new Canvas(roundedBitmap);
		
		final int bitmapWidth = originBitmap.getWidth();
		final int bitmapHeight = originBitmap.getHeight();

		final int imageViewWidth = getWidth();
		final int imageViewHeight = getHeight();

		float ratio = 0;
		int finalWidth = 0, finalHeight = 0;
		int x = 0, y = 0;
		// Cross products compare aspect ratios without dividing. A relatively wider bitmap is
		// scaled to the view's height and shifted left by half the overflow; otherwise it is
		// scaled to the width and shifted up. Example: a 200x100 bitmap in a 100x100 view gives
		// ratio 1, x = -50 and destination (-50, 0, 150, 100).
		if (bitmapWidth * imageViewHeight > imageViewWidth * bitmapHeight) {
			ratio = imageViewHeight / (float) bitmapHeight;
			x = (int)((imageViewWidth - bitmapWidth * ratio) / 2);
		} else {
			ratio = imageViewWidth / (float) bitmapWidth;
			y = (int)((imageViewHeight - bitmapHeight * ratio) / 2);
		}

		finalWidth = (int)(bitmapWidth * ratio);
		finalHeight = (int)(bitmapHeight * ratio);

		Rect rectSrc = new Rect(0, 0, bitmapWidth, bitmapHeight);
		Rect rectDst = new Rect(x, y, finalWidth + x, finalHeight + y);

		roundedCanvas.drawARGB(0, 0, 0, 0);
		RectF rectF = new RectF(0, 0, layoutWidth, layoutHeight);

		Paint roundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		roundPaint.setColor(Color.BLACK);

		// The opaque rounded rectangle is a mask: with SRC_IN the bitmap drawn next keeps only
		// pixels where it lies, leaving transparent corners.
		roundedCanvas.drawRoundRect(rectF, mRadius, mRadius, roundPaint);

		roundPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

		roundedCanvas.drawBitmap(originBitmap, rectSrc, rectDst, roundPaint);
		
		Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Copies the border bitmap's area under rectDst onto the same area.
		roundedCanvas.drawBitmap(getBorderBitmap(layoutWidth, layoutHeight), rectDst, rectDst, strokePaint);
		
		canvas.drawBitmap(roundedBitmap, null, new Rect(0, 0, layoutWidth, layoutHeight), new Paint());
	}

	@Override
	public void setImageBitmap(Bitmap bitmap) {
		super.setImageBitmap(bitmap);
	}
	
	public void setRadius(float radius) {
		mRadius = radius;
	}
	
	public void setStrokeColor(int strokeColor) {
		mStrokeColor = strokeColor;
	}
	
	public void setStrokeSize(float strokeSize) {
		mStrokeSize = strokeSize;
	}
}
