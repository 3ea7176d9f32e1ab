/*
 * Draws touch feedback over a transparent view: a stroked circle at each touch point sized by
 * pressure and, while editFlag is set, a red circle around the centre whose diameter follows the
 * pinch distance. Each MotionEvent first passes through onTouchEvent, which switches editFlag on
 * at finger down and off at finger up, and at finger up hands the last recorded relative centre
 * and width to touchListener. The event then goes to gestureDetector, which is built with this
 * view as its b. The b callbacks store the given point in touchTracker and invalidate, so onDraw
 * redraws from whatever the tracker holds then.
 */
package org.lorlatix.multitouch.visualizer2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import org.lorlatix.multitouch.a.b;
import org.lorlatix.multitouch.a.c;
import org.lorlatix.multitouch.a.d;

public class MultiTouchVisualizerView extends View implements b {
    /**
     * Stroke paint for the per-point circles; its colour is replaced from pointColors before each
     * circle is drawn.
     */
    private Paint circlePaint = new Paint();
    private Paint centerPaint = new Paint();
    /**
     * Indexed by touch-point index in the onDraw loop; the constructor fills both slots with
     * green.
     */
    private int[] pointColors = new int[2];
    /**
     * When true, onDraw draws the centre circle, records the centre and width for the listener,
     * and lets a two-point pinch overwrite circleWidth.
     */
    private Boolean editFlag = false;
	/**
	 * Point-count class seen by the previous draw, 1 or 2 (2 meaning two or more), compared
	 * against the current count to spot a change.
	 */
	private int touchCount = 1;
	private float lastX  = 0;
	private float lastY  = 0;
	/**
	 * Diameter in pixels of the centre circle; the relative fields below are fractions of the
	 * canvas and keep their defaults until the first edit-mode draw.
	 */
	private float circleWidth  = 100;
	private float relativeLastX  = 0.5f;
	private float relativeLastY  = 0.5f;
	private float relativeCircleWidth  = 0.2f;
    
    private org.lorlatix.multitouch.a.a gestureDetector;
    private c touchTracker;
    private a touchListener;
    
    public MultiTouchVisualizerView(Context context) {
        this(context, null);
    }

    public MultiTouchVisualizerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MultiTouchVisualizerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The detector gets this view as its b, the interface whose a(...) methods follow.
        gestureDetector = new org.lorlatix.multitouch.a.a(this);
        touchTracker = new c();
        circlePaint.setStrokeWidth(5);
        circlePaint.setStyle(Style.STROKE);
        circlePaint.setAntiAlias(true);
        centerPaint.setColor(Color.RED);
        centerPaint.setStrokeWidth(5);
        centerPaint.setStyle(Style.STROKE);
        centerPaint.setAntiAlias(true);
        // A colour of 0 is fully transparent in Android's ARGB packing, so only the drawn circles
        // are visible.
        setBackgroundColor(0);
        for(int i=0; i<2; i++) {
        	pointColors[i] = Color.GREEN;
        }
    }

    private void handleTouch(c touchPoint) {
        touchTracker.a(touchPoint);
        invalidate();
    }

    public Object a(c touchPoint) {
        // Every touch point is handled by this view itself
    	return this;
    }

    public void a(Object draggableObject, c touchPoint) {
        handleTouch(touchPoint);
    }

    public boolean a(Object draggableObject, d result, c touchPoint) {
        handleTouch(touchPoint);
        return true;
    }

    public void a(Object obj, d position) {
	}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
		
      Log.i("onDraw", "canvas w=" + canvas.getWidth() + ", h=" + canvas.getHeight());
      Log.i("onDraw", "view w=" + this.getWidth() + ", h=" + this.getHeight());
      Log.i("multi aaa", "editFlag=" + editFlag);
		
        if (touchTracker.m()) {
        	int pointCount = touchTracker.g();
        	float[] xVals = touchTracker.i();
        	float[] yVals = touchTracker.k();
        	float[] pressureVals = touchTracker.l();

        	float centerX = touchTracker.h();
        	float centerY = touchTracker.j();

        	// Going from two points to one switches edit mode off and going from one to two
        	// switches it on; with no change in count the flag is left alone, so after ACTION_DOWN
        	// a single finger keeps editing.
        	if (pointCount == 1) {
        		if (touchCount != 1)
        			{
        			Log.i("multi aaa", "single(changed)");
        			editFlag = false;
        			}
        		touchCount = 1;
        		Log.i("multi", "single");
        	} else {
        		if (touchCount != 2)
        			{
        			Log.i("multi aaa", "double(changed)");
        			editFlag = true;
        			}
        		touchCount = 2;
        		Log.i("multi", "double or more");
        	}
        	if (pointCount == 1) {
        		if (editFlag) {
        			canvas.drawCircle(centerX, centerY, circleWidth / 2, centerPaint);
        		}
        	} else if (pointCount == 2) {
        		float ellipseX = touchTracker.b() / 2;
        		float ellipseY = touchTracker.c() / 2;
        		if (ellipseY < 0.85f) {
        		}
        		if (editFlag) {
        			canvas.drawCircle(centerX, centerY, touchTracker.e() / 2, centerPaint);
        		}
        	}
        	
        	if (editFlag) {
        		Log.e("MTDet", "MTDet: center x=" + centerX + ", y=" + centerY);
        		// The int cast drops the fraction before the value is stored back as a float, e.g.
        		// 123.7 becomes 123.0.
        		lastX = (int)centerX;
        		lastY = (int)centerY;
        		Log.e("MTDet", "MTDet: center lastX=" + lastX + ", lastY=" + lastY + ", circle width = " + circleWidth);
        		// The centre as a fraction of the canvas, e.g. 540 on a 1080-wide canvas gives
        		// 0.5; the width used is the one from before this frame's pinch update further
        		// down.
        		relativeLastX = centerX / (float)canvas.getWidth();
        		relativeLastY = centerY / (float)canvas.getHeight();
            	// The width is scaled by the shorter canvas side, e.g. 200 px on a 1080 by 1920
            	// canvas gives about 0.185.
            	if (canvas.getWidth() < canvas.getHeight()) {
            		relativeCircleWidth = circleWidth / (float)canvas.getWidth();
            	} else {
            		relativeCircleWidth = circleWidth / (float)canvas.getHeight();
            	}
        		Log.e("MTDet", "MTDet: center rlastX=" + relativeLastX + ", rlastY=" + relativeLastY + ", rcircle width = " + relativeCircleWidth);
        	}
        	
            for (int i = 0; i < pointCount; i++) {
                circlePaint.setColor(pointColors[i]);
                // Radius grows with pressure from a 70 px base, e.g. pressure 0.5 gives 70 + 60 =
                // 130 px.
                float r = 70 + pressureVals[i] * 120;
                canvas.drawCircle(xVals[i], yVals[i], r, circlePaint);
            }
            
            if (pointCount == 2) {
                float radians = touchTracker.f();
                // Radians become degrees and are folded by half a turn toward the range from -91
                // to 91, e.g. 150 becomes -30 and -120 becomes 60.
                float degrees = radians*180/3.1415927f;
                if (degrees < -91) {
                	degrees += 180;
                } else if (degrees > 91) {
                	degrees -= 180;
                }
                int x = Math.round(touchTracker.e());
                String msg = "MTDet: pinch dist = " + x;
                Log.e("MTDet", msg);
                if (editFlag) {
                	// Rounded pinch distance becomes the new diameter, matching the centre circle
                	// drawn above with radius e() / 2.
                	circleWidth = x;
                }
                
                canvas.save();
                canvas.translate(centerX, centerY);
                canvas.rotate(degrees);
                canvas.restore();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	switch (event.getAction()){
    	// A fresh press resets the count class to one finger and starts edit mode, so the first
    	// single-point draw keeps editing.
    	case MotionEvent.ACTION_DOWN:
    		Log.d( "TouchEvent", "getAction()ACTION_DOWN" );
    		touchCount = 1;
    		editFlag = true;
    		break;
    	case MotionEvent.ACTION_UP:
    		Log.d( "TouchEvent", "getAction()ACTION_UP" );
    		editFlag = false;
    		// Reports the relative centre and width from the last edit-mode draw, or the defaults
    		// 0.5, 0.5 and 0.2 if none ran.
    		touchListener.a(relativeLastX, relativeLastY, relativeCircleWidth);
    		break;
    	case MotionEvent.ACTION_MOVE:
    		Log.d( "TouchEvent", "getAction()ACTION_MOVE" );
    		break;
    	case MotionEvent.ACTION_CANCEL:
    		Log.d( "TouchEvent", "getAction()ACTION_CANCEL" );
    		break;
    	}
    	// Every action, including ones not listed above, reaches the gesture detector, and its
    	// answer is what this view returns.
    	return gestureDetector.a(event);
    }
    
    public void setCircleWidth(float f) {
    	// Sets the diameter used for the centre circle and the relative width; a two-point pinch
    	// in edit mode overwrites it.
    	circleWidth = f;	
    }

    public void setLastX(float f) {
    	lastX = f;	
    }

    public void setLastY(float f) {
    	lastY = f;	
    }

    public void setOnMultiTouchListener(a l) {
    	touchListener = l;
    }
    
}
