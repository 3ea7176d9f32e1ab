/*
 * An overlay for choosing a focus region on an image. It draws a rotatable rectangle as a
 * stretched region bitmap with white outside it, and darkens the letterbox around the fitted
 * image. In select mode one finger drags the rectangle, and two fingers resize or rotate it using
 * the previous event's points and angle. setTargetImageDimension must be called before the
 * letterbox or getFieldBlurFocusArea can work.
 */
package ymst.android.sylalix.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.sylalix.darkroom.model.Dimension;
import com.sylalix.darkroom.model.RotatedRect;
import com.nineoldandroids.view.ViewHelper;

import java.util.HashMap;

import ymst.android.sylalix.R;

public class TouchImageView extends View {
	/**
	 * Told when a drag or rotation of the focus area ends.
	 */
	public interface OnTouchUpListener {
		void onTouchUp();
	}

	/**
	 * Extends the white fill past the view edges so the area stays covered after the canvas is
	 * rotated.
	 */
	private static final int OUTER_FILL_AREA = 2000;
	
	private static final float MIN_WIDTH = 100;
	private static final float MIN_HEIGHT = 100;
	
	/**
	 * Degrees of two-finger angle change below which the gesture resizes instead of rotating.
	 */
	private static final float ROTATE_THRESHOLD = 1.0f;
	
	public static final float ALPHA = (float)0.66;
	
	/**
	 * 0 also means no angle recorded yet; scale reseeds from the current angle when it sees it.
	 */
	private float mBeforeAngle;
	
	private Dimension mTargetImageDimension;
	private int mOffsetX;
	private int mOffsetY;
	private float mScale;
	private int mScaledWidth;
	private int mScaledHeight;
	private RotatedRect mRotatedRect;
	private Bitmap mSelectAreaImageBitmap;
	private boolean mIsSelectMode;
	private OnTouchUpListener mOnTouchUpListener;
	private HashMap<Integer, Point> mBeforePoints;
	
	public TouchImageView(Context context) {
		this(context, null);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		mSelectAreaImageBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.iris_blur_region);
		mIsSelectMode = false;
	}
	
	private static double calculateAngle(PointF p1, PointF p2) {
		return convertAngleFromRadian(Math.atan2(p1.x - p2.x, p1.y - p2.y));
	}
	
	/**
	 * Angle in degrees of the line between pointers 0 and 1; atan2 gets the x difference first, so
	 * it is measured from the y axis.
	 */
	private static double calculateAngle(MotionEvent event) {
		return calculateAngle(
			new PointF(event.getX(0),
				event.getY(0)),
			new PointF(event.getX(1),
				event.getY(1)));
	}
	
	private void clearMotionEvent() {
		if (mBeforePoints != null) {
			mBeforePoints.clear();
		}
		mBeforeAngle = 0f;		
	}
	
	private static double convertAngleFromRadian(double radian) {
		return radian * 180.0d / Math.PI;
	}
	
	private static double convertRadianFromAngle(double angle) {
		return angle * Math.PI / 180.0d;
	}
	
	private void drawBackgroundArea(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(getResources().getColor(R.color.social_background_color_dark));
		
		canvas.drawRect(0, 0, getRight(), mOffsetY, paint);
		canvas.drawRect(0, 0, mOffsetX, getBottom(), paint);
		canvas.drawRect(mOffsetX + mScaledWidth, mOffsetY, getRight(), getBottom(), paint);
		canvas.drawRect(mOffsetX, mOffsetY + mScaledHeight, mOffsetX + mScaledWidth, getBottom(), paint);
	}
	
	private void drawSelectArea(Canvas canvas) {
		if (mSelectAreaImageBitmap != null) {
			canvas.save();
			
			// Rotating about the rectangle's center lets it be drawn axis-aligned. The white bands
			// then cover everything outside it, overlapping its edges by 2 px.
			canvas.rotate(mRotatedRect.getAngle(), mRotatedRect.getX(), mRotatedRect.getY());
			Rect src = new Rect(0, 0, mSelectAreaImageBitmap.getWidth(), mSelectAreaImageBitmap.getHeight());
			Rect dst = new Rect((int)mRotatedRect.getLeft(), (int)mRotatedRect.getTop(), (int)mRotatedRect.getRight(), (int)mRotatedRect.getBottom());
			canvas.drawBitmap(mSelectAreaImageBitmap, src, dst, null);
			
			Paint paint = new Paint();
			paint.setColor(Color.WHITE);
			
			canvas.drawRect(-OUTER_FILL_AREA, -OUTER_FILL_AREA, getRight() + OUTER_FILL_AREA, mRotatedRect.getTop() + 2, paint);
			canvas.drawRect(-OUTER_FILL_AREA, -OUTER_FILL_AREA, mRotatedRect.getLeft() + 2, getBottom() + OUTER_FILL_AREA, paint);
			canvas.drawRect(mRotatedRect.getRight() - 2, mRotatedRect.getTop() + 2, getRight() + OUTER_FILL_AREA, getBottom() + OUTER_FILL_AREA, paint);
			canvas.drawRect(mRotatedRect.getLeft() + 2, mRotatedRect.getBottom() - 2, mRotatedRect.getRight() - 2, getBottom() + OUTER_FILL_AREA, paint);
			
			canvas.restore();
		}
	}
	
	private void initRotateRect() {
		// Built from half the view's width and height, the smaller side for both size arguments,
		// and angle 0; a 1080x1920 view gives (540, 960, 1080, 1080, 0).
		final int minSize = Math.min(getWidth(), getHeight());
		mRotatedRect = new RotatedRect(getWidth() * 0.5f, getHeight() * 0.5f, minSize, minSize, 0f);
	}
	
	private void move(MotionEvent event) {
		if (mRotatedRect != null && mBeforePoints != null) {
			// Moves only while the history holds one pointer. After a two-finger gesture key 1
			// stays in the map until cleared, so drags wait for the next touch down.
			if (mBeforePoints.containsKey(0) && !mBeforePoints.containsKey(1)) {
				final int deltaX = (int)event.getX() - mBeforePoints.get(0).x;
				final int deltaY = (int)event.getY() - mBeforePoints.get(0).y;
				
				mRotatedRect.setX(deltaX + mRotatedRect.getX());
				mRotatedRect.setY(deltaY + mRotatedRect.getY());
                                if (mRotatedRect.getX() < 0) mRotatedRect.setX(0);
                                if (mRotatedRect.getY() < 0) mRotatedRect.setY(0);
                                if (mRotatedRect.getX() > getRight()) mRotatedRect.setX(getRight());
                                if (mRotatedRect.getY() > getBottom()) mRotatedRect.setY(getBottom());
			}
		}
	}
	
	private void onDoubleTouch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			scale(event);
			recordMotionEvent(event);
			postInvalidate();
			break;
		}
	}
	
	private void onSingleTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			recordMotionEvent(event);
			break;
		case MotionEvent.ACTION_MOVE:
			// The delta is taken against the previous point before recordMotionEvent overwrites
			// it.
			move(event);
			recordMotionEvent(event);
			postInvalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mOnTouchUpListener != null) {
				mOnTouchUpListener.onTouchUp();
			}
			clearMotionEvent();
			break;
		}
	}
	
	private void recordMotionEvent(MotionEvent event) {
		if (mBeforePoints == null) {
			mBeforePoints = new HashMap<Integer, Point>();
		}
		for (int i = 0; i < event.getPointerCount(); i++) {
			mBeforePoints.put(i, new Point((int)event.getX(i), (int)event.getY(i)));
		}
	}
	
	private void rotate(float afterAngle, double deltaAngle) {
		// The change shrinks one degree toward zero: delta 5 rotates by 4, -3 by -2. mBeforeAngle
		// updates only here, so slow twists accumulate until they pass the threshold.
		double restInpolatedAngle = deltaAngle < 0.0f ? 1 : -1;
		mRotatedRect.setAngle((float)(restInpolatedAngle + deltaAngle) + mRotatedRect.getAngle());
		
		mBeforeAngle = afterAngle;
	}
	
	private void scale(MotionEvent event) {
		// Pointers are ordered by current position. right is the x movement of the pointer further
		// right, left the other's. top is the y movement of the lower pointer, bottom the higher
		// one's. Fingers spreading 10 px each way give right 10 and left -10, so the width grows
		// by 20.
		if (event.getPointerCount() >= 2 && mBeforePoints.containsKey(0) && mBeforePoints.containsKey(1)) {
			// calculate width change
			int right = event.getX(0) > event.getX(1)
				? (int)event.getX(0) - mBeforePoints.get(0).x
				: (int)event.getX(1) - mBeforePoints.get(1).x;
			int left = event.getX(0) > event.getX(1)
				? (int)event.getX(1) - mBeforePoints.get(1).x
				: (int)event.getX(0) - mBeforePoints.get(0).x;
			
			// calculate height change
			int top = event.getY(0) > event.getY(1)
				? (int)event.getY(0) - mBeforePoints.get(0).y
				: (int)event.getY(1) - mBeforePoints.get(1).y;
			int bottom = event.getY(0) > event.getY(1)
				? (int)event.getY(1) - mBeforePoints.get(1).y
				: (int)event.getY(0) - mBeforePoints.get(0).y;
			
			// Calculate maginify change(re-calculate rotate)
			float afterAngle = (float)calculateAngle(event);
			
			if (mBeforeAngle == 0f) {
				mBeforeAngle = afterAngle;
			}
			
			double deltaAngle = mBeforeAngle - afterAngle;
			if (Math.abs(deltaAngle) < ROTATE_THRESHOLD) {
				transform(right, top, left, bottom);
			} else {
				rotate(afterAngle, deltaAngle);
			}

			// Either branch can shrink the rectangle, so both sides are raised back to at least
			// 100 px.
			if (mRotatedRect.getWidth() < MIN_WIDTH) {
				mRotatedRect.setWidth(MIN_WIDTH);
			}
			if (mRotatedRect.getHeight() < MIN_HEIGHT) {
				mRotatedRect.setHeight(MIN_HEIGHT);
			}
		}
	}
	
	private void transform(int right, int top, int left, int bottom) {
		// Rounds the angle to the nearest quarter turn, 0 to 3, with +360 normalising negatives:
		// -30 gives 0, 100 gives 1, -100 gives 3. Near 90 or 270 degrees the rectangle's width
		// lies vertically on screen, so the axes swap.
		final int degree = (int)((((mRotatedRect.getAngle() + 45.0f) % 360f) + 360f) % 360f) / 90;
		if (degree % 2 == 0) {
			mRotatedRect.setWidth(mRotatedRect.getWidth() + right - left);
			mRotatedRect.setHeight(mRotatedRect.getHeight() + top - bottom);
		} else {
			mRotatedRect.setWidth(mRotatedRect.getWidth() + top - bottom);
			mRotatedRect.setHeight(mRotatedRect.getHeight() + right - left);
		}
	}
	
	private void updateImageSize() {
		if (mTargetImageDimension != null) {
			final int bitmapWidth = mTargetImageDimension.getWidth();
			final int bitmapHeight = mTargetImageDimension.getHeight();

			final int imageViewWidth = getWidth();
			final int imageViewHeight = getHeight();
			
			// Fits the image inside the view. Example: a 1000x2000 image in a 1080x1080 view gives
			// scale 0.54, offset x 270 and a 540x1080 area. Without a dimension the fields keep
			// their old values.
			if (bitmapWidth * imageViewHeight < imageViewWidth * bitmapHeight) {
				mScale = imageViewHeight / (float) bitmapHeight;
				mOffsetX = (int)((imageViewWidth - bitmapWidth * mScale) * 0.5f);
				mOffsetY = 0;
			} else {
				mScale = imageViewWidth / (float) bitmapWidth;
				mOffsetX = 0;
				mOffsetY = (int)((imageViewHeight - bitmapHeight * mScale) * 0.5f);
			}

			mScaledWidth = (int)(mTargetImageDimension.getWidth() * mScale);
			mScaledHeight = (int)(mTargetImageDimension.getHeight() * mScale);
		}
	}
	
	/**
	 * Normalises the center to 0..1 across the fitted image. Each size becomes image pixels times
	 * 0.2, divided by half the image diagonal, and the angle becomes radians. Example: a 1000x2000
	 * image has half diagonal about 1118, so 540 px at scale 0.54 gives about 0.179. Returns null
	 * until the rectangle and the dimension exist.
	 */
	public RotatedRect getFieldBlurFocusArea() {
		RotatedRect fieldRect = null;
		if (mRotatedRect != null && mTargetImageDimension != null) {
			float centerX = (mRotatedRect.getX() - mOffsetX) / mScaledWidth;
			float centerY = (mRotatedRect.getY() - mOffsetY) / mScaledHeight;
			float halfWidth = mRotatedRect.getWidth() / mScale * 0.2f;
			float halfHeight = mRotatedRect.getHeight() / mScale * 0.2f;
			
			final double length = Math.sqrt(mTargetImageDimension.getWidth() * mTargetImageDimension.getWidth()
				+ mTargetImageDimension.getHeight() * mTargetImageDimension.getHeight()) * 0.5d;
			fieldRect = new RotatedRect(
				centerX,
				centerY,
				(float)(halfWidth / length),
				(float)(halfHeight / length),
				(float)convertRadianFromAngle(mRotatedRect.getAngle()));
		}
		
		return fieldRect;
	}
	
	public RotatedRect getRotatedRect() {
		return mRotatedRect;
	}
	
	public Dimension getTargetImageDimension() {
		return mTargetImageDimension;
	}
	
	public boolean isSelectMode() {
		return mIsSelectMode;
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// Created here or in onTouchEvent, whichever runs first, since it depends on the view's
		// size.
		if (mRotatedRect == null) {
			initRotateRect();			
		}
		
		// The background is drawn after the selector, so it covers any part of it outside the
		// fitted image.
		updateImageSize();
		
		// draw source area selector
		drawSelectArea(canvas);
		
		// fill background area called out source
		drawBackgroundArea(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRotatedRect == null) {
			initRotateRect();
		}
		
		if (mIsSelectMode) {
			// A fully transparent view is brought back to ALPHA on touch.
			if (ViewHelper.getAlpha(this) == 0.0f) {
				ViewHelper.setAlpha(this, ALPHA);
			}
			
			// A new touch drops the last gesture's history, so deltas never span two gestures.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				clearMotionEvent();
			}
			
			if (event.getPointerCount() > 1) {
				onDoubleTouch(event);
			} else {
				onSingleTouchEvent(event);
			}
		}
		// Consumes every event, even outside select mode.
		return true;
	}
	
	public void setOnTouchUpListener(OnTouchUpListener onTouchUpListener) {
		mOnTouchUpListener = onTouchUpListener;
	}
	
	public void setSelectMode(boolean selectMode) {
		mIsSelectMode = selectMode;
		
		invalidate();
	}
	
	public void setTargetImageDimension(Dimension dimension) {
		mTargetImageDimension = dimension;
		
		invalidate();
	}
	
}
